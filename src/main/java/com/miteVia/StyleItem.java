package com.miteVia;

/** A sticker group: its icon file, its folder under sticker/ and its title. */
public class StyleItem {
    public String iconName;
    public String folderName;
    public String title;

    public StyleItem(String iconName, String folderName, String title) {
        this.iconName = iconName;
        this.folderName = folderName;
        this.title = title;
    }
}
