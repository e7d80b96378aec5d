package com.norbelia.doublexposure;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperMethodsTest {

    private static final int GREY = Color.rgb(200, 200, 200);
    private static final int DARK = Color.rgb(100, 100, 100);
    /** 10% darker than its surroundings: within the 15% that the threshold allows. */
    private static final int SLIGHTLY_DARK = Color.rgb(180, 180, 180);

    /**
     * Dark pixels in the first pass's area, on the right edge and on the bottom rows turn black;
     * the slightly dark one and the even grey around them turn white; the source is left alone.
     */
    @Test
    public void grayscaleToBinBlackensPixelsDarkerThanTheirWindow() {
        Bitmap source = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        source.eraseColor(GREY);
        int[][] dark = {{10, 10}, {62, 10}, {10, 62}, {63, 63}};
        for (int[] p : dark) {
            source.setPixel(p[0], p[1], DARK);
        }
        source.setPixel(30, 30, SLIGHTLY_DARK);

        Bitmap bin = HelperMethods.GrayscaleToBin(source);

        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                boolean isDark = false;
                for (int[] p : dark) {
                    isDark |= p[0] == x && p[1] == y;
                }
                assertEquals(x + "," + y, isDark ? Color.BLACK : Color.WHITE, bin.getPixel(x, y));
            }
        }
        assertEquals(DARK, source.getPixel(10, 10));
        assertEquals(GREY, source.getPixel(20, 20));
    }

    /** Only opaque black turns transparent; black with other alpha and near-black stay. */
    @Test
    public void alphaToBlackClearsOnlyOpaqueBlack() {
        int[] pixels = {Color.BLACK, Color.WHITE, 0x80000000, 0xFF010101};
        Bitmap source = Bitmap.createBitmap(pixels, 4, 1, Bitmap.Config.ARGB_8888);

        Bitmap cleared = HelperMethods.alphaToBlack(source);

        int[] expected = {Color.TRANSPARENT, Color.WHITE, 0x80000000, 0xFF010101};
        for (int x = 0; x < 4; x++) {
            assertEquals(expected[x], cleared.getPixel(x, 0));
            assertEquals(pixels[x], source.getPixel(x, 0));
        }
    }
}
