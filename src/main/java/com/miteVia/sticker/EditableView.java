package com.miteVia.sticker;

/** A view on the photo that is selected for editing (frame and handles shown) or not. */
public interface EditableView {
    void setInEdit(boolean inEdit);
}
