// Stand-in for android-gpuimage 1.x GPUImageHueFilter: no rendering; keeps its parameter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {
    private float mHue;

    public GPUImageHueFilter(float value) {
        mHue = value;
    }

    public void setHue(float value) {
        mHue = value;
    }
}
