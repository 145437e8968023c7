package com.miteVia.gallery.model;

// A photo of the photo picker.
public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
