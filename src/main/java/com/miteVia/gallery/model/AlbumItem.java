package com.miteVia.gallery.model;

// An album of the photo picker: a folder holding images, shown with its first image.
public class AlbumItem {
    public String name;
    public String coverPath;

    public AlbumItem(String name, String coverPath) {
        this.name = name;
        this.coverPath = coverPath;
    }
}
