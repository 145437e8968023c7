/*
 * Decodes an image from a content URI into the static decodedBitmap field and, when asked,
 * rescales it to limits read from MainMagazineActivity. Callers read the result from that field
 * after loadBitmap returns, and recycleBitmap releases it.
 */
package com.miteVia.collagephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.miteVia.views.BitmapUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class BitmapLoader {
	public static Bitmap decodedBitmap;
	public static int targetWidth;
	public static int targetHeight;

	public static void recycleBitmap() {
		if (decodedBitmap != null)
			decodedBitmap.recycle();
		decodedBitmap = null;
	}

	/**
	 * Only decodeType 1 decodes. Any other value leaves decodedBitmap as it was and goes straight
	 * to scaling when resizeType is 1 or more.
	 */
	public static void loadBitmap(Context context, int resizeType,
								  int decodeType, Uri uri) {
		targetWidth = MainMagazineActivity.maxDimension;
		targetHeight = MainMagazineActivity.maxDecodeSize;
		BitmapFactory.Options options = new BitmapFactory.Options();
		InputStream stream = null;
		try {
			stream = context.getContentResolver().openInputStream(
					uri);
			if (decodeType == 1)
				decodedBitmap = BitmapFactory.decodeStream(stream, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			CollageUtils.closeQuietly(stream);
		}

		if (decodedBitmap != null || decodeType != 1) {
			if (resizeType >= 1) {
				decodedBitmap = CollageUtils.scaleBitmap(decodedBitmap, targetHeight, targetWidth);
			}
		}
	}
}
