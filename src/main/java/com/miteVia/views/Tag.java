/*
 * A named label with a checked flag, set at construction and read through getters.
 */
package com.miteVia.views;

public class Tag {
    public String name;
    public boolean checked;
    public Tag(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }
    public String getName() {
        return name;
    }
    public boolean isChecked() {
        return checked;
    }
}
