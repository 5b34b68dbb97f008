/*
 * Describes an input image for detection, given as a bitmap, a file path or NV21 YUV bytes, and
 * prepares it for the engine. Each setter records which source it used but does not clear the
 * other source's field. getBitmap decodes a file lazily and caches the result. isNeedResize
 * reports whether the long side exceeds 2560 while the short side is at least 224. getTargetBitmap
 * scales the image so its long side becomes 2560 and stores that factor in mScale.
 */
package com.huawei.hiai.vision.visionkit.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.text.TextUtils;

/**
 * decode/detect时需要的参数
 */
public class Frame {
    /**
     * 图片来自yuv数据
     */
    public static final int SOURCE_YUV_BYTES = 1;

    /**
     * 图片来自file
     */
    public static final int SOURCE_FILE = 2;

    /**
     * 图片来自bitmap
     */
    public static final int SOURCE_BITMAP = 3;

    private static final String TAG = "Frame";

    /**
     * 长边限制长度值
     */
    private static final int MAX_LENGTH = 2560;

    /**
     * 短边限制长度值
     */
    private static final int MIN_LENGTH = 224;

    /**
     * 0 until a setter runs, then the SOURCE_ constant of the most recent setter.
     */
    private int imageSource = 0;

    private Bitmap mBitmap;

    private String mFilePath;

    /**
     * Stays 1 until getTargetBitmap stores the computed factor.
     */
    private float mScale = 1;

    /**
     * 获取input bitmap
     *
     * @return input bitmap
     */
    public Bitmap getBitmap() {
        // Decodes from the file only once and reuses mBitmap afterwards; returns null when no
        // source is set or decoding fails.
        if (mBitmap == null && !TextUtils.isEmpty(mFilePath)) {
            mBitmap = BitmapFactory.decodeFile(mFilePath);
        }
        return mBitmap;
    }

    /**
     * 设置input bitmap位图
     *
     * @param bitmap input bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        this.imageSource = SOURCE_BITMAP;
        CVLog.d(TAG, "setBitmap is called!");
        this.mBitmap = bitmap;
    }

    /**
     * 获取input image filePath
     *
     * @return input image filePath
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * 设置input image filePath<br>
     *
     * @param filePath input image filePath
     */
    public void setFilePath(String filePath) {
        this.imageSource = SOURCE_FILE;
        this.mFilePath = filePath;
    }

    /**
     * 获取input image source type
     *
     * @return input image source type
     */
    public int getImageSourceType() {
        return imageSource;
    }

    /**
     * 从YYYYUV NV21 yuv图片数据中获得此图片bytes，
     *
     * @param bytes        图片bytes
     * @param width        图片宽度
     * @param height       图片高度
     * @param context      上下文
     */
    public void setYuvBytes(byte[] bytes, int width, int height, Context context) {
        // The source type is set before RenderScript is created, so it stays SOURCE_YUV_BYTES even
        // when the method returns early with mBitmap unchanged.
        this.imageSource = SOURCE_YUV_BYTES;
        CVLog.d(TAG, "setBytes is called");

        RenderScript renderScript = RenderScript.create(context);
        if (renderScript == null) {
            CVLog.e(TAG, "Create failed, renderScript is null");
            return;
        }

        // The input is a one-dimensional YUV allocation sized to the whole byte array, while the
        // output is a width by height RGBA allocation that the intrinsic fills.
        Type.Builder yuvType = new Type.Builder(renderScript, Element.YUV(renderScript)).setX(bytes.length);
        Allocation in = Allocation.createTyped(renderScript, yuvType.create(), Allocation.USAGE_SCRIPT);

        Type.Builder rgbaType =
            new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height);
        Allocation out = Allocation.createTyped(renderScript, rgbaType.create(), Allocation.USAGE_SCRIPT);

        in.copyFrom(bytes);

        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic =
            ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
        yuvToRgbIntrinsic.setInput(in);

        yuvToRgbIntrinsic.forEach(out);

        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        out.copyTo(mBitmap);
        // Each call builds its own context, allocations and intrinsic, so they are freed here.
        in.destroy();
        out.destroy();
        yuvToRgbIntrinsic.destroy();
        renderScript.destroy();
    }

    /**
     * 检测是否需要缩放
     *
     * @return 是否需要缩放
     */
    public boolean isNeedResize() {
        int height;
        int width;
        // A non-empty file path takes precedence over a bitmap, and only the header is read. If
        // decoding fails, outWidth and outHeight are -1, so the short-side check returns false.
        if (!TextUtils.isEmpty(getFilePath())) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getFilePath(), opts);
            width = opts.outWidth;
            height = opts.outHeight;
        } else {
            if (getBitmap() == null) {
                return false;
            }
            height = getBitmap().getHeight();
            width = getBitmap().getWidth();
        }
        int longSide = height > width ? height : width;
        int shortSide = height > width ? width : height;

        // 短边小于minLength结束
        if (shortSide < MIN_LENGTH) {
            return false;
        }

        // 长边小于或等于maxLength结束
        if (longSide <= MAX_LENGTH) {
            return false;
        }
        return true;
    }

    /**
     * 获取缩放后的bitmap，长边被缩放到MAX_LENGTH
     *
     * @return 处理后的bitmap
     */
    public Bitmap getTargetBitmap() {
        Bitmap inputBitmap;
        float scale;
        if (!TextUtils.isEmpty(getFilePath())) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getFilePath(), opts);
            int width = opts.outWidth;
            int height = opts.outHeight;

            // Example for a 6000x4000 file: scale = min(2560/6000, 2560/4000) ≈ 0.4267, and
            // computeSampleSize gives ceil(2.34) = 3, rounded to 4. Decoding subsamples to
            // 1500x1000. inDensity 6000 and inTargetDensity 10240 then scale that by about 1.707,
            // to 2560x1707.
            scale = BitmapUtils.getScaleBySideLength(width, height, MAX_LENGTH);
            opts.inJustDecodeBounds = false;
            opts.inScaled = true;
            opts.inSampleSize = BitmapUtils.computeSampleSize(scale);
            opts.inDensity = width > height ? width : height;
            opts.inTargetDensity = MAX_LENGTH * opts.inSampleSize;
            inputBitmap = BitmapFactory.decodeFile(getFilePath(), opts);
        } else {
            // This path needs a non-null bitmap; it scales without filtering to ARGB_8888, and the
            // target sizes are truncated by the int cast.
            inputBitmap = getBitmap();
            scale = BitmapUtils.getScaleBySideLength(inputBitmap.getWidth(), inputBitmap.getHeight(), MAX_LENGTH);
            inputBitmap = BitmapUtils.resizeBitmap(inputBitmap, (int) (inputBitmap.getWidth() * scale),
                (int) (inputBitmap.getHeight() * scale), Bitmap.Config.ARGB_8888);
        }
        // The factor is stored even when the long side is already under 2560, in which case it is
        // above 1 and the image is enlarged.
        setScale(scale);
        return inputBitmap;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }
}
