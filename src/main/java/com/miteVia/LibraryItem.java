package com.miteVia;

/** One sticker picture: its file name and its group's folder under sticker/. */
public class LibraryItem {
    public String fileName;
    public String folderName;

    public LibraryItem(String fileName, String folderName) {
        this.fileName = fileName;
        this.folderName = folderName;
    }
}
