package com.jalnelix.imagechooser.imageChooser.bean;

import java.io.Serializable;

/**
 * A picked image; path is a file URI ("file:///…").
 */
public class ImageItem implements Serializable {
    public String path;
    public String name;
}
