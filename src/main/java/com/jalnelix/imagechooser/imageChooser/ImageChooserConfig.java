/*
 * Process-wide settings that a caller sets before starting ImageGridActivity. The grid reads the
 * loader, used only when non-null, and the select limit. The values live in one shared instance
 * and stay until set again, so one caller's settings carry over to the next picker.
 */
package com.jalnelix.imagechooser.imageChooser;

import com.jalnelix.imagechooser.imageChooser.loader.ImageLoader;

/**
 * How the next ImageGridActivity picks: how many, with which loaders and theme colour.
 */
public class ImageChooserConfig {
    private static final ImageChooserConfig INSTANCE = new ImageChooserConfig();

    int themeColor;
    ImageLoader imageLoader;
    ImageLoader previewImageLoader;
    boolean showCamera;
    boolean multiMode;
    /**
     * Defaults to a single pick, which makes the grid answer on the first tap.
     */
    int selectLimit = 1;

    public static ImageChooserConfig getInstance() {
        return INSTANCE;
    }

    public void setThemeColor(int colorRes) { themeColor = colorRes; }
    public void setImageLoader(ImageLoader loader) { imageLoader = loader; }
    public void setPreviewImageLoader(ImageLoader loader) { previewImageLoader = loader; }
    public void setShowCamera(boolean show) { showCamera = show; }
    public void setMultiMode(boolean multi) { multiMode = multi; }
    /**
     * The value is stored as given; the grid treats zero or below as 1 for picking.
     */
    public void setSelectLimit(int limit) { selectLimit = limit; }

    public int getThemeColor() { return themeColor; }
    public ImageLoader getImageLoader() { return imageLoader; }
    public boolean isMultiMode() { return multiMode; }
    public int getSelectLimit() { return selectLimit; }
}
