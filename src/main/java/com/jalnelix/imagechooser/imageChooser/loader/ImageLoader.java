package com.jalnelix.imagechooser.imageChooser.loader;

import android.widget.ImageView;

/**
 * Shows an image file (a file URI) in a view.
 */
public interface ImageLoader {
    void displayImage(ImageView view, String path);
}
