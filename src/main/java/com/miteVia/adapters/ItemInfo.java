/*
 * Plain public holder for a label, a list URL and an icon file name.
 */
package com.miteVia.adapters;

public class ItemInfo {
    public ItemInfo(String label, String listUrl, String iconFile) {
        this.iconFile = iconFile;
        this.listUrl = listUrl;
        this.label = label;
    }

    public String iconFile;
    public String listUrl;
    public String label;
}
