// Stand-in for android-gpuimage 1.x GPUImageBrightnessFilter: no rendering; keeps its parameter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float mBrightness;

    public GPUImageBrightnessFilter(float value) {
        mBrightness = value;
    }

    public void setBrightness(float value) {
        mBrightness = value;
    }
}
