// Stand-in for Android-SpinKit's SpriteContainer: base of the style drawables. An indeterminate ProgressBar
// animates a plain drawable through its level (0..10000), so the styles draw their shapes from the level.
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class SpriteContainer extends Drawable {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpriteContainer() {
        paint.setColor(Color.WHITE);
    }

    // Scale 0..1 of shape i of count, cycling with the level; shapes start one after another.
    protected float scale(int i, int count) {
        float t = (getLevel() / 10000f * 2 + 1 - i * 0.3f / count) % 1;
        return t < 0.4f ? t / 0.4f : t < 0.8f ? (0.8f - t) / 0.4f : 0;
    }

    /**
     * True redraws on each level change; the library animates its sprites itself.
     */
    @Override
    protected boolean onLevelChange(int level) {
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
