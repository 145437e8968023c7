/*
 * A plain holder pairing a record's display name with its folder, icon file and zip file names.
 */
package com.miteVia.views;

public class PhotoRecord {
    public String folderName;
    public String name;
    public String iconName;
    public String zipName;
    public PhotoRecord(String iconName, String folderName, String name, String zipName) {
        this.folderName = folderName;
        this.name = name;
        this.iconName = iconName;
        this.zipName = zipName;
    }
}
