/*
 * Segmentation type sent as the segmentationType JSON field. The empty constructor leaves it at
 * the int default 0, and the setter stores any int without checking it against the three
 * documented types.
 */
package com.huawei.hiai.vision.visionkit.image.segmentation;

import com.google.gson.annotations.SerializedName;

/**
 * 存量服务的图像分割配置，以JSON形式传给视觉服务
 */
public class SegmentationConfiguration {
    @SerializedName("segmentationType")
    private int mSegmentationType;

    /**
     * 构造函数，默认人像分割(0)
     */
    public SegmentationConfiguration() {
    }

    /**
     * 获取分割类型
     *
     * @return 0人像，1语义，2人像视频
     */
    public int getSegmentationType() {
        return mSegmentationType;
    }

    /**
     * 设置分割类型
     *
     * @param segmentationType 0人像，1语义，2人像视频
     */
    public void setSegmentationType(int segmentationType) {
        mSegmentationType = segmentationType;
    }
}
