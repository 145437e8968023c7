// Stand-in for android-gpuimage 1.x GPUImagePosterizeFilter: no rendering; keeps its parameter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {
    private int mColorLevels;

    public GPUImagePosterizeFilter(int value) {
        mColorLevels = value;
    }

    public void setColorLevels(int value) {
        mColorLevels = value;
    }
}
