package com.miteVia.sticker;

/** Saved state of a sticker, to rebuild a StickerView from (the editor passes none). */
public class StickerData {
}
