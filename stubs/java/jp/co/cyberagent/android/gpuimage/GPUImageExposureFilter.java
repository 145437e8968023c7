// Stand-in for android-gpuimage 1.x GPUImageExposureFilter: no rendering; keeps its parameter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
    private float mExposure;

    public GPUImageExposureFilter(float value) {
        mExposure = value;
    }

    public void setExposure(float value) {
        mExposure = value;
    }
}
