/*
 * Part of the stand-in engine app for Robolectric runs: what the stand-in measures in an input
 * image, from which every vision answer is computed.
 */
package com.huawei.hiai.stub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * An image's size, the box of its non-white pixels and their mean colour.
 */
public final class ImageFacts {
    /** A channel below this makes a pixel non-white. */
    private static final int WHITE = 200;

    public final int width;

    public final int height;

    /** The box of the non-white pixels, or null when the image is all white. */
    public final Rect box;

    /** The mean colour of the non-white pixels (white when there are none). */
    public final int meanColor;

    /** How many pixels are non-white. */
    public final int inkPixels;

    private ImageFacts(int width, int height, Rect box, int meanColor, int inkPixels) {
        this.width = width;
        this.height = height;
        this.box = box;
        this.meanColor = meanColor;
        this.inkPixels = inkPixels;
    }

    /**
     * Measures a bitmap.
     *
     * @param bitmap the input
     * @return its facts
     */
    public static ImageFacts of(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w;
        int top = h;
        int right = -1;
        int bottom = -1;
        long r = 0;
        long g = 0;
        long b = 0;
        int n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                if (Color.red(p) < WHITE || Color.green(p) < WHITE || Color.blue(p) < WHITE) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                    r += Color.red(p);
                    g += Color.green(p);
                    b += Color.blue(p);
                    n++;
                }
            }
        }
        if (n == 0) {
            return new ImageFacts(w, h, null, Color.WHITE, 0);
        }
        return new ImageFacts(w, h, new Rect(left, top, right + 1, bottom + 1),
                Color.rgb((int) (r / n), (int) (g / n), (int) (b / n)), n);
    }

    /**
     * A mask at the image's size: the box black on white.
     *
     * @return the mask
     */
    public Bitmap mask() {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        if (box != null) {
            for (int y = box.top; y < box.bottom; y++) {
                for (int x = box.left; x < box.right; x++) {
                    mask.setPixel(x, y, Color.BLACK);
                }
            }
        }
        return mask;
    }
}
