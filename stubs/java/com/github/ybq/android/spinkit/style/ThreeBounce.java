// Stand-in for Android-SpinKit's ThreeBounce: three dots in a row growing and shrinking one after another.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.SpriteContainer;

public class ThreeBounce extends SpriteContainer {
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(b.left + b.width() * (1 + 2 * i) / 6f, b.exactCenterY(), b.width() / 8f * scale(i, 3), paint);
        }
    }
}
