/*
 * Draws a bitmap that the user drags with one finger and scales and rotates with two. Each touch
 * event goes to the PointerTracker, which updates translation, scale and rotation, and then
 * invalidates the view. onDraw rebuilds a matrix from those three values on every draw. A touch
 * also makes the overlay ImageView visible if it was invisible, and moved records whether the
 * current gesture included movement or a two-finger step.
 */
package com.miteVia.gesture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends View implements View.OnTouchListener {
    Activity activity;
    ImageView overlayView;
    private Matrix matrix = new Matrix();
    private Uri streamUri;
    private Bitmap bitmap;
    /**
     * Two slots, so only pointer ids 0 and 1 move the image.
     */
    private PointerTracker tracker = new PointerTracker(2);
    /**
     * The view position of the bitmap's centre.
     */
    private Point2 translation = new Point2();
    private float scale = 1.0f;
    /**
     * Held in radians and turned into degrees only for the matrix.
     */
    private float rotation = 0.0f;
    private boolean initialized = false;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    private Point2 currentFirst = null;
    private Point2 currentSecond = null;
    private Point2 previousFirst = null;
    private Point2 previousSecond = null;
    Paint paint;
    public boolean moved = false;
    public TouchImageView(Activity activity, Bitmap bitmap, ImageView overlay) {
        super(activity);
        this.activity = activity;
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        setOnTouchListener(this);
        paint = new Paint();
        overlayView=overlay;
    }
    public void setStreamBitmap(Uri uri)
    {
        streamUri=uri;
    }
    public Uri getStream()
    {
        return streamUri;
    }
    public Bitmap getBitmap()
    {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            int width = getWidth();
            int height = getHeight();
            // Done on the first draw because the view has no size before layout; e.g. a 1080x1920
            // view puts the centre at (588, 1008).
            translation.set(width / 2 + 48,
                    height / 2 + 48);
            initialized = true;
        }

        // Order matters: centring the bitmap on the origin first makes the rotation and scale turn
        // about its centre, and the final translate places it; rotating after that translate would
        // swing it about the view's corner.
        matrix.reset();
        matrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
        matrix.postRotate(toDegrees(rotation));
        matrix.postScale(scale, scale);
        matrix.postTranslate(translation.getX(), translation.getY());

        // Drawing a recycled bitmap throws, so it is skipped.
        if (!bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }

    }

    private static float toDegrees(float radians) {
        return (float) (radians * 180.0 / Math.PI);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // These fields describe only the latest event, so they are cleared before it is read.
        currentFirst = null;
        currentSecond = null;
        previousFirst = null;
        previousSecond = null;
        if(overlayView != null && overlayView.getVisibility()== View.INVISIBLE)
        {
            overlayView.setVisibility(View.VISIBLE);
        }
        try {
            tracker.update(event);

            if(event.getAction()==MotionEvent.ACTION_MOVE)
            {
                moved=true;
            }
            if(event.getAction()==MotionEvent.ACTION_DOWN)
            {
                moved=false;
            }
            if(event.getAction()==MotionEvent.ACTION_UP)
            {
                if(!moved) {

                }
            }

            if (tracker.pointerCount() == 1) {
                int which = tracker.isActive(0) ? 0 : 1; // the finger left down may be the second
                currentFirst = tracker.getCurrent(which);
                previousFirst = tracker.getPrevious(which);
                // One finger pans by its movement since the last event.
                translation.add(tracker.getDelta(which));
            } else if (tracker.pointerCount() == 2) {
                currentFirst = tracker.getCurrent(0);
                previousFirst = tracker.getPrevious(0);
                currentSecond = tracker.getCurrent(1);
                previousSecond = tracker.getPrevious(1);

                Point2 currentSpan = tracker.getCurrentSpan(0, 1);
                Point2 previousSpan = tracker.getPreviousSpan(0, 1);
                float currentLength = currentSpan.length();
                float previousLength = previousSpan.length();
                // Scale grows by the ratio of finger spans, e.g. 100 px to 120 px multiplies it by
                // 1.2. A zero previous span is skipped to avoid dividing by zero.
                if (previousLength != 0) {
                    scale = (currentLength / previousLength) * scale;
                }
                moved=true;
                // angleBetween(current, previous) is previous angle minus current angle, so
                // subtracting it turns the image the same way the fingers turned.
                rotation -= Point2.angleBetween(currentSpan, previousSpan);
            }
            invalidate();
        } catch (Throwable t) {

        }
        return true;
    }

}
