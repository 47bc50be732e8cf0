package com.telvivia.bizhi1.utils;

import android.graphics.Bitmap;

/**
 * Picture helpers.
 */
public class ImageUtils {

    /**
     * A blurred copy of src: three box-blur passes of the given radius, across then down, which
     * comes close to a gaussian blur. A radius under 1 gives an unblurred copy.
     */
    public static Bitmap stackBlur(Bitmap src, int radius) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) return out;
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pix = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each channel over 2 * radius + 1 pixels of a row (or of a column). */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean across) {
        int lines = across ? h : w;
        int len = across ? w : h;
        int step = across ? 1 : w;
        for (int line = 0; line < lines; line++) {
            int start = across ? line * w : line;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
