/*
 * Keeps up to three shared bitmaps in static fields. recycleAll recycles each one that is present
 * and resets all three to null, so none is reused after recycling.
 */
package com.miteVia.collagephoto;

import android.graphics.Bitmap;

public class BitmapStore {
	public static Bitmap firstBitmap;//hình thứ 1
	public static Bitmap secondBitmap;//hình thứ 2
	public static Bitmap thirdBitmap;//hình thứ 3

	public static void recycleAll() {
		if (firstBitmap != null)
			firstBitmap.recycle();
		firstBitmap = null;
		if (secondBitmap != null)
			secondBitmap.recycle();
		secondBitmap = null;
		if (thirdBitmap != null)
			thirdBitmap.recycle();
		thirdBitmap = null;
	}
}
