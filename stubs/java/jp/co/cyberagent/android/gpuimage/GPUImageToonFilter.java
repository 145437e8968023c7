// Stand-in for android-gpuimage 1.x GPUImageToonFilter: no rendering; keeps its edge threshold.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageToonFilter extends GPUImageFilter {
    private float mThreshold = 0.2f;

    public void setThreshold(float threshold) {
        mThreshold = threshold;
    }
}
