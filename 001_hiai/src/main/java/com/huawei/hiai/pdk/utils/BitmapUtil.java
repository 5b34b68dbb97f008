package com.huawei.hiai.pdk.utils;

import android.graphics.Bitmap;

import com.huawei.hiai.vision.visionkit.common.BitmapUtils;

/**
 * 图片工具类
 */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * 缩放图片到指定宽高
     *
     * @param src 原图
     * @param width 目标宽度
     * @param height 目标高度
     * @return 缩放后的图片
     */
    public static Bitmap resizeBitmap(Bitmap src, int width, int height) {
        // Delegates to the vision kit's BitmapUtils, so both packages scale images the same way.
        return BitmapUtils.resizeBitmap(src, width, height);
    }
}
