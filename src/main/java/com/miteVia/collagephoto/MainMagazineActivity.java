package com.miteVia.collagephoto;

/** The collage ("magazine") screen's decode limits, read by BitmapLoader and RectangleLayout. */
public class MainMagazineActivity {
	public static int maxDimension;
	public static int maxDecodeSize;
}
