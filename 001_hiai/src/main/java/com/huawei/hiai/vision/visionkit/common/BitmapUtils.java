package com.huawei.hiai.vision.visionkit.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap工具类
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private static final int DEFAULTINSAMPLESIZE = 1;

    private static final int QUALITY_HIGH = 100;

    private static final int COMPUTE_SAMPLE_SIZE = 8;

    // 支持的最大值为2的30次方
    private static final int NEXT_POWER_MAX = 30;

    // 2的4次方
    private static final int NEXT_POWER_16 = 16;

    // 2的3次方
    private static final int NEXT_POWER_8 = 8;

    // 2的2次方
    private static final int NEXT_POWER_4 = 4;

    // 2的1次方
    private static final int NEXT_POWER_2 = 2;

    private static final int YUV_TRANSFER_MEDIUM = 255;

    // yuv加16的偏移量
    private static final int Y_OFFSET = 16;

    private static final int CHANNEL_BITS = 8;

    private static final float YUV_DISPLACEMENT_FACTOR = 1.164f;

    private static final float YUV_RED_FACTOR = 1.596f;

    private static final float YUV_GREEN_FACTOR = 0.813f;

    private static final float YUV_GREEN_DECREASE_FACTOR = 0.391f;

    private static final float YUV_BLUE_FACTOR = 2.018f;

    private static final int UV_OFFSET = 128;

    private static final int MAX_CHANNEL_VALUE = 255;

    private static final int OPAQUE_ALPHA = 0xff000000;

    private BitmapUtils() {
    }

    /**
     * Bitmap.getConfig() returns null for formats outside the public configs; ARGB_8888 is assumed
     * then.
     */
    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    /**
     * 对图片文件进行base64编码
     *
     * @param bitmap 图片
     * @return base64编码后的字符串
     */
    public static String encodeImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting. JPEG has no alpha channel, so transparency is
        // lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_HIGH, baos);
        byte[] bytes = baos.toByteArray();
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        String strBm = Base64.encodeToString(bytes, Base64.NO_WRAP);
        try {
            baos.close();
        } catch (IOException e) {
            CVLog.e(TAG, e.getMessage());
        }
        return strBm;
    }

    /**
     * 压缩bitmap，使占用内存约为byteCount
     *
     * @param bitmap 待压缩bitmap
     * @param byteCount 目标压缩bitmap的占用内存大小，单位是字节（B）
     * @return 压缩后的bitmap
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int byteCount) {
        if (bitmap == null) {
            CVLog.e(TAG, "bitmap is null");
            return null;
        }
        Matrix matrix = new Matrix();
        int bitmapByteCount = bitmap.getByteCount();
        if (bitmapByteCount <= 0) {
            CVLog.e(TAG, "bitmap is empty");
            return null;
        }
        // Memory grows with area, so each side is scaled by the square root of the byte ratio.
        // Example: 4 MB down to 1 MB gives sqrt(0.25) = 0.5 per side. byteCount must be positive
        // to give a usable scale.
        float compressSize = (float) Math.sqrt((float) byteCount / bitmapByteCount);
        CVLog.i(TAG, "compressSize=" + compressSize);
        matrix.postScale(compressSize, compressSize);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Filtering smooths the result. A compressSize above 1 enlarges the image instead of
        // shrinking it.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 压缩bitmap
     *
     * @param inputBitmap 待压缩bitmap
     * @param width 目标bitmaop宽度
     * @param height 目标bitmap高度
     * @return 压缩后的bitmap
     */
    public static Bitmap resizeBitmap(Bitmap inputBitmap, int width, int height) {
        if (inputBitmap == null) {
            CVLog.e(TAG, "inputBitmap is null");
            return null;
        }

        CVLog.d(TAG, "resizeBitmap started");
        long beginTime = System.currentTimeMillis();
        // Scales with filtering, then converts the result to ARGB_8888 when it is in another config.
        Bitmap outputBitmap = Bitmap.createScaledBitmap(inputBitmap, width, height, true);
        if (outputBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            outputBitmap = outputBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        long endTime = System.currentTimeMillis();
        CVLog.d(TAG, "resizeBitmap stopped, cost " + (endTime - beginTime) + " ms.");
        return outputBitmap;
    }

    /**
     * 压缩bitmap
     *
     * @param inputBitmap 待处理的bitmap
     * @param width 目标bitmap宽度
     * @param height 目标bitmap高度
     * @param bitmapConfig 目标bitmap格式
     * @return 压缩后的bitmap
     */
    public static Bitmap resizeBitmap(Bitmap inputBitmap, int width, int height, Bitmap.Config bitmapConfig) {
        if (inputBitmap == null) {
            CVLog.e(TAG, "inputBitmap is null");
            return null;
        }

        CVLog.d(TAG, "resizeBitmap started");
        long beginTime = System.currentTimeMillis();
        // Scales without filtering, unlike the three-argument overload, then converts the pixels
        // to the caller's config when it differs.
        Bitmap outputBitmap = Bitmap.createScaledBitmap(inputBitmap, width, height, false);
        if (outputBitmap.getConfig() != bitmapConfig) {
            outputBitmap = outputBitmap.copy(bitmapConfig, true);
        }
        long endTime = System.currentTimeMillis();
        CVLog.d(TAG, "resizeBitmap stopped, cost " + (endTime - beginTime) + " ms.");
        return outputBitmap;
    }

    /**
     * 根据最长边长度计算压缩比例
     *
     * @param width 输入宽度
     * @param height 输入高度
     * @param length 最长边length
     * @return 压缩比例
     */
    public static float getScaleBySideLength(int width, int height, int length) {
        // Takes the smaller ratio so the longer side lands exactly on length. Example: 5120x2560
        // with length 2560 gives 0.5.
        float widthScale = (float) length / width;
        float heightScale = (float) length / height;
        return widthScale > heightScale ? heightScale : widthScale;
    }

    /**
     * 根据压缩比例计算缩放倍数
     *
     * @param scale 压缩比例
     * @return 缩放倍数
     */
    public static int computeSampleSize(float scale) {
        if (scale > 0) {
            // Turns the scale into an integer divisor. Example: scale 0.3 gives ceil(3.33) = 4.
            int initialSize = (int) Math.ceil(DEFAULTINSAMPLESIZE / scale);

            // Scales above 1 would mean enlarging, so the divisor is clamped to 1.
            if (initialSize < DEFAULTINSAMPLESIZE) {
                initialSize = DEFAULTINSAMPLESIZE;
            }

            // Divisors up to 8 round up to a power of two (3 becomes 4, 5 becomes 8). Larger ones
            // round up to a multiple of 8 (9 becomes 16, 17 becomes 24).
            if (initialSize <= COMPUTE_SAMPLE_SIZE) {
                initialSize = nextPowerOf2(initialSize);
            } else {
                initialSize = (initialSize + COMPUTE_SAMPLE_SIZE - 1) / COMPUTE_SAMPLE_SIZE * COMPUTE_SAMPLE_SIZE;
            }
            return initialSize;
        }
        // A scale of zero, a negative scale or NaN falls back to a divisor of 1.
        return DEFAULTINSAMPLESIZE;

    }

    /**
     * 根据输入图片格式为NV21转换为rgba的Bitmap类型图片
     *
     * @param data 图片数据
     * @param width 图片宽度
     * @param height 图片高度
     * @return rgba的Bitmap图片
     */
    public static Bitmap decodeNv21ToBitmap(byte[] data, int width, int height) {
        // data holds a luma plane of width*height bytes, followed by one chroma byte pair per 2x2
        // pixel block. NV21 stores V first, so the first byte of each pair is V and the second U.
        int frameSize = width * height;
        int[] rgba = new int[frameSize];
        for (int indexRow = 0; indexRow < height; indexRow++) {
            for (int indexColumn = 0; indexColumn < width; indexColumn++) {
                int valueY = 0xff & data[indexRow * width + indexColumn];
                int valueU =
                        0xff & data[frameSize + (indexRow >> 1) * width + (indexColumn & ~1) + 1];
                int valueV =
                        0xff & data[frameSize + (indexRow >> 1) * width + (indexColumn & ~1) + 0];
                // Y below 16 is clamped to the limited-range black level before conversion.
                valueY = valueY < Y_OFFSET ? Y_OFFSET : valueY;
                // BT.601 limited-range coefficients: 1.164*(Y-16) plus chroma terms centred on
                // 128.
                int valueR = Math.round(YUV_DISPLACEMENT_FACTOR * (valueY - Y_OFFSET)
                    + YUV_RED_FACTOR * (valueV - UV_OFFSET));
                int valueG = Math.round(
                        YUV_DISPLACEMENT_FACTOR * (valueY - Y_OFFSET) - YUV_GREEN_FACTOR * (valueV - UV_OFFSET)
                            - YUV_GREEN_DECREASE_FACTOR * (valueU - UV_OFFSET));
                int valueB = Math.round(YUV_DISPLACEMENT_FACTOR * (valueY - Y_OFFSET)
                    + YUV_BLUE_FACTOR * (valueU - UV_OFFSET));
                // Each channel is clamped to 0..255, so the shifts below cannot spill into a
                // neighbouring byte.
                valueR = valueR < 0 ? 0 : ((valueR > MAX_CHANNEL_VALUE) ? MAX_CHANNEL_VALUE : valueR);
                valueG = valueG < 0 ? 0 : ((valueG > MAX_CHANNEL_VALUE) ? MAX_CHANNEL_VALUE : valueG);
                valueB = valueB < 0 ? 0 : ((valueB > MAX_CHANNEL_VALUE) ? MAX_CHANNEL_VALUE : valueB);
                // Alpha is always fully opaque. valueR goes into bits 16-23, valueG into bits 8-15
                // and valueB into bits 0-7, the ARGB order that setPixels reads.
                rgba[indexRow * width + indexColumn] =
                    OPAQUE_ALPHA + (valueR << (CHANNEL_BITS * 2)) + (valueG << CHANNEL_BITS) + valueB;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(rgba, 0, width, 0, 0, width, height);
        return bmp;
    }

    /**
     * Copies the highest set bit into every lower bit, then adds 1. Subtracting 1 first keeps
     * exact powers unchanged: 5 becomes 4, then 7, then 8, while 8 stays 8. An input of 0 gives 1.
     */
    private static int nextPowerOf2(int n) {
        int value = n;
        if (n > 0 && n <= (1 << NEXT_POWER_MAX)) {
            value -= 1;
        }
        value |= value >> NEXT_POWER_16;
        value |= value >> NEXT_POWER_8;
        value |= value >> NEXT_POWER_4;
        value |= value >> NEXT_POWER_2;
        value |= value >> 1;
        return value + 1;
    }
}
