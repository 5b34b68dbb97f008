/*
 * One label entry that Gson fills from labelId and probability. The class has only getters, so
 * outside deserialization both values stay 0.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;

/**
 * 一个图像标签及其置信度
 */
public class LabelContent {
    @SerializedName("labelId")
    private int mLabelId;

    @SerializedName("probability")
    private float mProbability;

    /**
     * 获取标签编号
     *
     * @return 标签编号
     */
    public int getLabelId() {
        return mLabelId;
    }

    /**
     * 获取标签的置信度
     *
     * @return 置信度
     */
    public float getProbability() {
        return mProbability;
    }
}
