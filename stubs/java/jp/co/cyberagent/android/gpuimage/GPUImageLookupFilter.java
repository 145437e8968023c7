// Stand-in for android-gpuimage 1.x GPUImageLookupFilter (no rendering; nothing to keep but its class).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
}
