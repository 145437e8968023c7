/*
 * Keeps a sticker's placement as offset, rotation and scale, and rebuilds the bitmap's matrix from
 * them on each draw and each touch, so every transform goes through that one matrix. onDraw paints
 * the bitmap and, in edit, its mapped outline and a red delete circle at the bitmap's top-left
 * corner. onTouchEvent tests that circle first, then the bitmap, by mapping the touch back through
 * the inverted matrix. A drag moves the sticker and calls onStickerChanged. setImageBitmap must be
 * called before the view draws anything or takes touches.
 */
package com.miteVia.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker on the photo: a full-size view drawing one bitmap moved, rotated and scaled; while in edit it shows a
 * frame and a delete handle. A touch outside the bitmap is not taken, so it reaches the views beneath.
 */
public class StickerView extends View implements EditableView {
    private Bitmap bitmap;
    /**
     * Offsets are view pixels from the view's centre and rotation is in degrees; scale starts at
     * 1, so the first draw uses only the fit factor.
     */
    private float offsetX, offsetY, rotation, scale = 1f;
    private boolean inEdit;
    private float lastX, lastY;
    private StickerOperationListener operationListener;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface StickerOperationListener {
        void onDeleteClick();

        void onStickerChanged(StickerView view);

        void onEdit(StickerView view);

        void onTop(StickerView view);
    }

    public StickerView(Context context, StickerData data, boolean inEdit) {
        super(context);
        this.inEdit = inEdit;
        // Frame and handle lines are 2 dp wide.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        operationListener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void moveBy(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
        invalidate();
    }

    public void rotateBy(float degrees) {
        rotation += degrees;
        invalidate();
    }

    public void scaleBy(float factor) {
        scale *= factor;
        invalidate();
    }

    // at first the bitmap sits in the middle, its longer side half the view's shorter side
    private Matrix bitmapMatrix() {
        // For example, a 1080x1920 view and a 400x200 bitmap give 1080 / 2 / 400 = 1.35, so the
        // bitmap draws at 540x270.
        float fit = Math.min(getWidth(), getHeight()) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        // The order matters: centring on the origin first makes scale and rotation turn about the
        // bitmap's middle. The offset is added after rotation, so moveBy moves in screen axes
        // whatever the angle.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(fit * scale, fit * scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(getWidth() / 2f + offsetX, getHeight() / 2f + offsetY);
        return matrix;
    }

    private float[] corners() {
        // Corners as x,y pairs: top-left, top-right, bottom-right, bottom-left, mapped to view
        // coordinates, so p[0],p[1] is the rotated top-left corner.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        bitmapMatrix().mapPoints(points);
        return points;
    }

    private float handleRadius() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, bitmapMatrix(), bitmapPaint);
        if (inEdit) {
            float[] p = corners();
            framePaint.setColor(Color.WHITE);
            // The modulo closes the outline: at i = 6 the last corner is joined back to p[0],p[1].
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            // delete handle on the top-left corner
            float r = handleRadius();
            framePaint.setColor(Color.RED);
            canvas.drawCircle(p[0], p[1], r, framePaint);
            framePaint.setColor(Color.WHITE);
            canvas.drawLine(p[0] - r / 2, p[1] - r / 2, p[0] + r / 2, p[1] + r / 2, framePaint);
            canvas.drawLine(p[0] - r / 2, p[1] + r / 2, p[0] + r / 2, p[1] - r / 2, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] p = corners();
            // The handle is tested before the bitmap bounds, so its part lying outside the bitmap
            // still deletes. This return skips recording lastX and lastY.
            if (inEdit && Math.hypot(x - p[0], y - p[1]) <= handleRadius()) {
                if (operationListener != null) {
                    operationListener.onDeleteClick();
                }
                return true;
            }
            Matrix inverse = new Matrix();
            bitmapMatrix().invert(inverse);
            float[] q = {x, y};
            inverse.mapPoints(q);
            // A point outside the unscaled bitmap rectangle returns false on ACTION_DOWN, so the
            // view gets no more events of that gesture and the touch passes to views beneath.
            if (q[0] < 0 || q[1] < 0 || q[0] > bitmap.getWidth() || q[1] > bitmap.getHeight()) {
                return false;
            }
            if (operationListener != null) {
                operationListener.onEdit(this);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The delta is taken from the previously recorded point; rotateBy and scaleBy are not
            // reached from this touch handling.
            moveBy(x - lastX, y - lastY);
            if (operationListener != null) {
                operationListener.onStickerChanged(this);
            }
        }
        // Recorded for each event the view takes, so the next ACTION_MOVE measures from here.
        lastX = x;
        lastY = y;
        return true;
    }
}
