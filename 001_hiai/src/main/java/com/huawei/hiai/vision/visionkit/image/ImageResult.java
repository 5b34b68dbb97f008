package com.huawei.hiai.vision.visionkit.image;

import android.graphics.Bitmap;

/**
 * 图像分类执行结果
 */
public class ImageResult {
    /**
     * -1 marks a result whose code has not been set.
     */
    private int mResultCode = -1;

    /**
     * 构造函数
     */
    public ImageResult() {
    }

    private Bitmap mBitmap;

    private byte[] mByteArray;

    // 如果之前没有设置 则是 bitmap 类型
    private Boolean mIsByteArray = false;

    /**
     * 以bitmap结果构造
     */
    public ImageResult(Bitmap bitmap, int resultCode) {
        this.mBitmap = bitmap;
        this.mResultCode = resultCode;
    }

    /**
     * 以byte数组结果构造
     */
    public ImageResult(byte[] data, int resultCode, Boolean isByteArray) {
        // The isByteArray argument is ignored; this constructor always marks the result as byte
        // data.
        this.mByteArray = data;
        this.mResultCode = resultCode;
        // 标示 byte数组 类型
        this.mIsByteArray = true;
    }

    /**
     * 获取错误码
     */
    public int getResultCode() {
        return mResultCode;
    }

    /**
     * 设置错误码
     */
    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    /**
     * 获取bitmap
     * @return bitmap ,bitmap
     */
    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    /**
     * 设置imagebitmap
     * @param bitmap bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    /**
     * 获取基本数组
     * @return bytearray ,用bytearray接收
     */
    public byte[] getByteArray() {
        return this.mByteArray;
    }

    /**
     * 设置基本数组
     * @param byteArray bytearry接收
     */
    public void setByteArray(byte[] byteArray) {
        this.mByteArray = byteArray;
    }
}
