// Stand-in for android-gpuimage 1.x GPUImageSharpenFilter: no rendering; keeps its parameter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {
    private float mSharpness;

    public void setSharpness(float value) {
        mSharpness = value;
    }
}
