// Stand-in for android-gpuimage 1.x GPUImageView: no GL surface; it shows the image it is given in an ImageView
// and keeps the filter (not drawn).
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GPUImageView extends FrameLayout {
    private final GPUImage mGPUImage;
    private final ImageView mImageView;

    public GPUImageView(Context context) {
        super(context);
        mGPUImage = new GPUImage(context);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GPUImage getGPUImage() {
        return mGPUImage;
    }

    public void setImage(Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
        mImageView.setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
    }

    public void requestRender() {
        postInvalidate();
    }
}
