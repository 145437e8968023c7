// Stand-in for android-gpuimage 1.x GPUImageFilter: no OpenGL; a filter only keeps its shaders and parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    private final String mVertexShader;
    private final String mFragmentShader;

    public GPUImageFilter() {
        // Shaders stay null here; the library's default constructor uses its pass-through
        // no-filter shaders.
        this(null, null);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }
}
