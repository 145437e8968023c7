/*
 * Holds four process-wide bitmaps in static fields. recycleAll recycles each one that is set and
 * nulls every field, so later reads see null rather than a recycled bitmap.
 */
package com.miteVia.collagephoto;

import android.graphics.Bitmap;

public class BitmapCache {
	public static Bitmap originalBitmap;
	public static Bitmap resultBitmap;
	public static Bitmap thumbBitmap;
	public static  Bitmap gridBitmap;
	
	public static void recycleAll(){
		if(originalBitmap != null)
			originalBitmap.recycle();
		originalBitmap = null;
		if(resultBitmap != null)
			resultBitmap.recycle();
		resultBitmap = null;
		if(thumbBitmap != null)
			thumbBitmap.recycle();
		thumbBitmap = null;
		if(gridBitmap != null)
			gridBitmap.recycle();
		gridBitmap = null;
		
	}
}
