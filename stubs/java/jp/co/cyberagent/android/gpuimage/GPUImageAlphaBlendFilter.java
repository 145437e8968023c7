// Stand-in for android-gpuimage 1.x GPUImageAlphaBlendFilter: keeps its mix.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageAlphaBlendFilter extends GPUImageMixBlendFilter {
    public GPUImageAlphaBlendFilter(float mix) {
        super(mix);
    }
}
