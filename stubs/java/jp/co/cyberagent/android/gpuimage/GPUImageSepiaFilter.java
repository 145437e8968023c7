// Stand-in for android-gpuimage 1.x GPUImageSepiaFilter: no rendering; keeps its parameter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {
    private float mIntensity = 1.0f;

    public void setIntensity(float value) {
        mIntensity = value;
    }
}
