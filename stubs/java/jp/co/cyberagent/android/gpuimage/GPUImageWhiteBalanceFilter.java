// Stand-in for android-gpuimage 1.x GPUImageWhiteBalanceFilter: no rendering; keeps its temperature and tint.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private float mTemperature;
    private float mTint;

    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
        mTemperature = temperature;
        mTint = tint;
    }

    public void setTemperature(float temperature) {
        mTemperature = temperature;
    }
}
