// Stand-in for Google Mobile Ads' AdSize: the two sizes the app asks for, or a custom one.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
