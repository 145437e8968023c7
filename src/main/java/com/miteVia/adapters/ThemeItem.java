/*
 * Holds one item's id and image name with a float size and top-left position; PhotoGridAdapter
 * reads only its id, as a file path.
 */
package com.miteVia.adapters;

public class ThemeItem {
    public ThemeItem(String id, String imageName, float width, float height, float left, float top) {
        this.id = id;
        this.imageName = imageName;
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
    }

    public String id;
    public String imageName;
    public float width;
    public float height;
    public float left;
    public float top;
}
