// Stand-in for android-gpuimage 1.x GPUImageSaturationFilter: no rendering; keeps its parameter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private float mSaturation;

    public GPUImageSaturationFilter(float value) {
        mSaturation = value;
    }

    public void setSaturation(float value) {
        mSaturation = value;
    }
}
