// Stand-in for android-gpuimage 1.x GPUImageContrastFilter: no rendering; keeps its parameter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float mContrast;

    public GPUImageContrastFilter(float value) {
        mContrast = value;
    }

    public void setContrast(float value) {
        mContrast = value;
    }
}
