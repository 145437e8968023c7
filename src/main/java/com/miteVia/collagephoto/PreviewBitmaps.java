/*
 * Holds two shared bitmaps. recycleAll recycles whichever are set and nulls both fields.
 */
package com.miteVia.collagephoto;

import android.graphics.Bitmap;

public class PreviewBitmaps {
	public static Bitmap firstBitmap;
	public static Bitmap secondBitmap;

	public static void recycleAll() {
		if (firstBitmap != null)
			firstBitmap.recycle();
		firstBitmap = null;
		if (secondBitmap != null)
			secondBitmap.recycle();
		secondBitmap = null;
	}

}
