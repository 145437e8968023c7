// Stand-in for android-gpuimage 1.x GPUImageMonochromeFilter: no rendering; keeps its intensity and colour.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMonochromeFilter extends GPUImageFilter {
    private float mIntensity;
    private float[] mColor;

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        mIntensity = intensity;
        mColor = color;
    }

    public void setIntensity(float value) {
        mIntensity = value;
    }
}
