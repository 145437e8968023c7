// Stand-in for MaterialRangeBar (com.appyvet:materialrangebar) RangeBar: a View with two pins on the ticks
// tickStart..tickEnd (interval 1); a touch moves the nearer pin and reports both pin indices to the listener.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {
    private float tickStart = 0, tickEnd = 5;
    private int leftIndex = 0, rightIndex = 5;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    /**
     * The bar's own XML attributes, such as tick start and end, are not read in this stub, so it
     * starts at 0..5 until the setters run; the library reads them from the layout.
     */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        resetPins();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        resetPins();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    private int lastIndex() {
        return Math.max(0, (int) (tickEnd - tickStart));
    }

    private void resetPins() {
        leftIndex = 0;
        rightIndex = lastIndex();
        invalidate();
    }

    private float pad() {
        return getHeight() / 6f;
    }

    private float xOf(int index) {
        return pad() + (getWidth() - 2 * pad()) * index / Math.max(1, lastIndex());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(getHeight() / 20f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(pad(), y, getWidth() - pad(), y, paint);
        paint.setColor(Color.parseColor("#069bad"));
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        canvas.drawCircle(xOf(leftIndex), y, pad(), paint);
        canvas.drawCircle(xOf(rightIndex), y, pad(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - 2 * pad();
        int index = width <= 0 ? 0 : Math.round((event.getX() - pad()) / width * lastIndex());
        index = Math.max(0, Math.min(lastIndex(), index));
        if (Math.abs(event.getX() - xOf(leftIndex)) <= Math.abs(event.getX() - xOf(rightIndex))) {
            leftIndex = Math.min(index, rightIndex);
        } else {
            rightIndex = Math.max(index, leftIndex);
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex,
                    "" + (int) (tickStart + leftIndex), "" + (int) (tickStart + rightIndex));
        }
        return true;
    }
}
