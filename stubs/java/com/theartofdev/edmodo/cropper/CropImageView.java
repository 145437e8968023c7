// Stand-in for Android-Image-Cropper's CropImageView: shows the image with its crop rectangle (the whole image;
// guidelines drawn when ON) and gives the cropped bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Draws a white outline around a crop rectangle that always covers the whole bitmap, with a thirds
 * grid when guidelines are ON. Unlike the library's view, the rectangle cannot be dragged, so
 * getCroppedImage copies the full image.
 */
public class CropImageView extends ImageView {
    public enum Guidelines {
        ON_TOUCH, ON
    }

    private Bitmap mBitmap;
    private Rect mCropRect;
    private Guidelines mGuidelines = Guidelines.ON_TOUCH;
    private final Paint mPaint = new Paint();

    public CropImageView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mBitmap = bitmap;
        mCropRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void setGuidelines(Guidelines guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(mBitmap, mCropRect.left, mCropRect.top, mCropRect.width(), mCropRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        RectF r = new RectF(mCropRect);
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapRect(r);
        canvas.drawRect(r, mPaint);
        if (mGuidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(r.left + r.width() * i / 3, r.top, r.left + r.width() * i / 3, r.bottom, mPaint);
                canvas.drawLine(r.left, r.top + r.height() * i / 3, r.right, r.top + r.height() * i / 3, mPaint);
            }
        }
    }
}
