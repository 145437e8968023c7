// Stand-in for android-gpuimage 1.x GPUImagePixelationFilter: no rendering; keeps its parameter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePixelationFilter extends GPUImageFilter {
    private float mPixel = 1.0f;

    public void setPixel(float value) {
        mPixel = value;
    }
}
