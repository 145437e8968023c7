// Stand-in for Android-SpinKit's Wave: five bars stretching one after another.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.SpriteContainer;

public class Wave extends SpriteContainer {
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width() / 5f;
        // In this stub the bars stretch from the drawable level, unlike SpinKit, whose Wave
        // animates five child sprites.
        for (int i = 0; i < 5; i++) {
            float h = b.height() * (0.4f + 0.6f * scale(i, 5)) / 2;
            canvas.drawRect(b.left + w * i + w / 5, b.exactCenterY() - h, b.left + w * (i + 1) - w / 5, b.exactCenterY() + h, paint);
        }
    }
}
