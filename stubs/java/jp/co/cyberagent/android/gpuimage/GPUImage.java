// Stand-in for android-gpuimage 1.x GPUImage: keeps the image and the filter; no rendering, so the image
// "with the filter applied" is the image as shown.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap mCurrentBitmap;
    private GPUImageFilter mFilter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return mCurrentBitmap;
    }
}
