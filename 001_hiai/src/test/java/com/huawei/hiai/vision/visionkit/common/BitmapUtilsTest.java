/*
 * Checks that BitmapUtils.resizeBitmap returns a bitmap whose pixels stay pure red and whose
 * config is the one expected. The two-argument form is expected to give ARGB_8888, and the
 * three-argument form the config passed in.
 */
package com.huawei.hiai.vision.visionkit.common;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Resizing keeps the pixels and gives the asked config.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
    /**
     * Builds a 4x4 bitmap filled with Color.RED in ARGB_8888, then copies it to the given config
     * as an immutable bitmap (copy with false).
     */
    private static Bitmap red(Bitmap.Config config) {
        int[] pixels = new int[16];
        Arrays.fill(pixels, Color.RED);
        return Bitmap.createBitmap(pixels, 4, 4, Bitmap.Config.ARGB_8888).copy(config, false);
    }

    private static void assertRed(Bitmap.Config config, Bitmap bitmap) {
        // Checks the config first, then one inner pixel, (1, 1). Every pixel is red, so one sample
        // is enough.
        assertEquals(config, bitmap.getConfig());
        assertEquals(Color.RED, bitmap.getPixel(1, 1));
    }

    @Test
    public void resizesToTheAskedConfig() {
        // A 16-bit picture, and an unchanged size that hands back the immutable input, become ARGB_8888.
        assertRed(Bitmap.Config.ARGB_8888, BitmapUtils.resizeBitmap(red(Bitmap.Config.RGB_565), 2, 2));
        assertRed(Bitmap.Config.ARGB_8888, BitmapUtils.resizeBitmap(red(Bitmap.Config.ARGB_8888), 4, 4));
        // Pure red also survives RGB_565: its red channel is at the 5-bit maximum, 31, which maps
        // back to 255, so getPixel still equals Color.RED.
        assertRed(Bitmap.Config.RGB_565,
                BitmapUtils.resizeBitmap(red(Bitmap.Config.ARGB_8888), 2, 2, Bitmap.Config.RGB_565));
    }
}
