package com.miteVia.adapters;

public class ItemInfo {
    public ItemInfo(String label, String imageName, String id) {
        this.id = id;
        this.imageName = imageName;
        this.label = label;
    }

    public String id;
    public String imageName;
    public String label;
}
