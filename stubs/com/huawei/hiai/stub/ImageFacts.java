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
     * Reads NV21 bytes (the luma plane, then a V and a U byte for each 2 x 2 block) as a bitmap.
     *
     * @param bytes the frame
     * @param width its width
     * @param height its height
     * @return the frame's pixels
     * @throws IllegalArgumentException when the bytes do not fill the size
     */
    public static Bitmap nv21(byte[] bytes, int width, int height) {
        int frame = width * height;
        if (width <= 0 || height <= 0 || bytes.length < frame * 3 / 2) {
            throw new IllegalArgumentException("NV21 bytes do not fill " + width + " x " + height);
        }
        int[] pixels = new int[frame];
        for (int i = 0; i < frame; i++) {
            int chroma = frame + (i / width / 2) * width + (i % width & ~1);
            int luma = bytes[i] & 0xff;
            int v = (bytes[chroma] & 0xff) - 128;
            int u = (bytes[chroma + 1] & 0xff) - 128;
            pixels[i] = Color.rgb(channel(luma + 1.402f * v), channel(luma - 0.344f * u - 0.714f * v),
                    channel(luma + 1.772f * u));
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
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
