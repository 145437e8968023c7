/*
 * Draws a circular progress ring: a full circle in the progress colour at 30% of its alpha, and
 * over it an arc starting at the top and sweeping clockwise in proportion to progress over
 * maxProgress. The view measures itself as a square, and setProgress triggers a redraw.
 */
package com.miteVia.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CircleProgressView extends View {

    private int maxProgress;
    private float progress;

    private int progressColor;
    private int offset;
    private float strokeWidth;
    private int startAngle;

    private Paint backgroundPaint;
    private Paint progressPaint;

    private RectF bounds;

    public CircleProgressView(Context context) {
        super(context);

        progressColor = Color.parseColor("#1cf2cc");
        strokeWidth = 4.0f;

        // Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the arc at the top.
        startAngle = -90;
        init(context);
    }

    private void init(Context context){

        bounds = new RectF();
        progress = 0.0f;
        offset = 0;
        maxProgress = 100;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(withAlpha(progressColor, 0.3f));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

    }
    /**
     * Scales only the alpha channel, e.g. opaque 255 at 0.3 is 76.5, which rounds to 77.
     */
    private int withAlpha(int color, float ratio) {
        int alpha = Math.round((float)Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The smaller offered size sets both sides, so the ring stays circular.
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
        float halfStroke = strokeWidth / 2;
        // The rect is inset by half the stroke so the stroke is not clipped, e.g. side 200 and
        // stroke 4 give (2,2)-(198,198).
        bounds.set(halfStroke + 0, halfStroke + 0,
                min - strokeWidth / 2, min - strokeWidth / 2);
    }

    /**
     * The value is not clamped, so values outside 0..maxProgress give sweeps outside 0..360.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(bounds, backgroundPaint);

        // Sweep in degrees, e.g. progress 25 of 100 gives 90, a quarter ring ending at 3 o'clock.
        float angle = 360 * progress / maxProgress;

        canvas.drawArc(bounds, startAngle, angle, false, progressPaint);
    }
}
