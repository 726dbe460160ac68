/*
 * Stand-in for BlurKit (io.alterac.blurkit), a library the build cannot fetch. Used by BasicApp
 * (init) and utils/BlurTransformation (getInstance().blur). It blurs in plain Java with a box blur
 * of the given radius, one pass along the rows and one along the columns.
 */
package io.alterac.blurkit;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurKit {

    private static BlurKit sInstance;

    private BlurKit() {
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new BlurKit();
        }
    }

    public static BlurKit getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("BlurKit not initialized!");
        }
        return sInstance;
    }

    /**
     * Blurs src with a box of (2 * radius + 1) pixels per side. A mutable src is blurred in place
     * and returned; an immutable one is left as it is and a blurred copy is returned. A radius
     * below 1 returns src unchanged.
     */
    public Bitmap blur(Bitmap src, int radius) {
        if (radius < 1) {
            return src;
        }
        Bitmap out = src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth();
        int height = out.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs the rows and writes them as columns, so the second pass blurs the
        // original columns and turns the image back.
        blurRowsTransposed(pixels, transposed, width, height, radius);
        blurRowsTransposed(transposed, pixels, height, width, radius);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * Averages each pixel of every row of src (w wide, h tall) with its radius neighbours on both
     * sides, repeating the edge pixels past the ends, and stores row y, column x at dst[x * h + y].
     */
    private static void blurRowsTransposed(int[] src, int[] dst, int w, int h, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[row + clamp(i, w)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int leaving = src[row + clamp(x - radius, w)];
                int entering = src[row + clamp(x + radius + 1, w)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
