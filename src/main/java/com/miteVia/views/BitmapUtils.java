package com.miteVia.views;

import android.graphics.Bitmap;

// Blur and scale helpers for EditImageActivity.
public class BitmapUtils {

    // box blur (two passes per axis, ~gaussian) in plain Java; returns a new bitmap
    public static Bitmap blur(Bitmap source, int radius) {
        if (source == null || source.isRecycled()) return null;
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    // running-sum box blur along rows (horizontal) or columns, clamping at the edges
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        int step = horizontal ? 1 : w, div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + Math.min(Math.max(i, 0), len - 1) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int p = in[start + Math.min(i + r + 1, len - 1) * step];
                int q = in[start + Math.max(i - r, 0) * step];
                a += (p >>> 24) - (q >>> 24);
                red += ((p >> 16) & 0xff) - ((q >> 16) & 0xff);
                g += ((p >> 8) & 0xff) - ((q >> 8) & 0xff);
                b += (p & 0xff) - (q & 0xff);
            }
        }
    }

    // scale to cover w x h, then crop the centre to exactly w x h
    public static Bitmap scaleToFill(Bitmap source, int w, int h) {
        if (source == null) return null;
        float scale = Math.max((float) w / source.getWidth(), (float) h / source.getHeight());
        int sw = Math.max(w, Math.round(source.getWidth() * scale));
        int sh = Math.max(h, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, sw, sh, true);
        return Bitmap.createBitmap(scaled, (sw - w) / 2, (sh - h) / 2, w, h);
    }

    // scale to fit inside w x h keeping the aspect ratio (no padding)
    public static Bitmap scaleToFit(Bitmap source, int w, int h) {
        if (source == null) return null;
        float scale = Math.min((float) w / source.getWidth(), (float) h / source.getHeight());
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
    }
}
