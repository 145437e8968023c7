// Stand-in for android-gpuimage 1.x GPUImageMixBlendFilter: a two-input blend that keeps its mix.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMixBlendFilter extends GPUImageTwoInputFilter {
    private float mMix;

    public GPUImageMixBlendFilter(float mix) {
        mMix = mix;
    }

    public void setMix(float mix) {
        mMix = mix;
    }
}
