// Stand-in for android-gpuimage 1.x GPUImageVignetteFilter: no rendering; keeps its parameters.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Only stores its four parameters, and no shader draws a vignette, unlike the library's filter.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private PointF mVignetteCenter;
    private float[] mVignetteColor;
    private float mVignetteStart;
    private float mVignetteEnd;

    public GPUImageVignetteFilter(PointF vignetteCenter, float[] vignetteColor, float vignetteStart, float vignetteEnd) {
        mVignetteCenter = vignetteCenter;
        mVignetteColor = vignetteColor;
        mVignetteStart = vignetteStart;
        mVignetteEnd = vignetteEnd;
    }

    public void setVignetteStart(float vignetteStart) {
        mVignetteStart = vignetteStart;
    }
}
