package com.jalnelix.imagechooser.imageChooser.loader;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads the picked file into the view.
 */
public class PreviewImageLoader implements ImageLoader {
    @Override
    public void displayImage(ImageView view, String path) {
        view.setImageURI(Uri.parse(path));
    }
}
