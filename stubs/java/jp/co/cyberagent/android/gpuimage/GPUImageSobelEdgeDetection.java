// Stand-in for android-gpuimage 1.x GPUImageSobelEdgeDetection: no rendering; keeps its parameter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSobelEdgeDetection extends GPUImageFilter {
    private float mLineSize = 1.0f;

    public void setLineSize(float value) {
        mLineSize = value;
    }
}
