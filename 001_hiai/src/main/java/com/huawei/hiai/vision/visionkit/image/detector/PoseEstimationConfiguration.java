package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;

/**
 * 存量服务的姿态估计配置，以JSON形式传给视觉服务
 */
public class PoseEstimationConfiguration {
    /**
     * The class has no getters. The width and height are stored unchecked, so 0 or negative sizes
     * pass through.
     */
    @SerializedName("width")
    private int mWidth;

    @SerializedName("height")
    private int mHeight;

    /**
     * 构造函数
     *
     * @param width 原图宽度
     * @param height 原图高度
     */
    public PoseEstimationConfiguration(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * 设置原图宽度
     *
     * @param width 宽度
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * 设置原图高度
     *
     * @param height 高度
     */
    public void setHeight(int height) {
        mHeight = height;
    }
}
