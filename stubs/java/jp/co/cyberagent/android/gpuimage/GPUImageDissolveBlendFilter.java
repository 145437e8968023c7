// Stand-in for android-gpuimage 1.x GPUImageDissolveBlendFilter: keeps its mix.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDissolveBlendFilter extends GPUImageMixBlendFilter {
    public GPUImageDissolveBlendFilter(float mix) {
        super(mix);
    }
}
