/*
 * Landmark recognition result filled by Gson from name, probability and rect. The class has only
 * getters, so fields absent from the JSON stay null or 0.
 */
package com.huawei.hiai.vision.visionkit.image.entity;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

/**
 * 地标识别结果：地标名称、置信度及其在图像中的位置
 */
public class PlaceLandMark {
    @SerializedName("name")
    private String mName;

    @SerializedName("probability")
    private float mProbability;

    @SerializedName("rect")
    private Rect mRect;

    /**
     * 获取地标名称
     *
     * @return 地标名称
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取置信度
     *
     * @return 置信度
     */
    public float getProbability() {
        return mProbability;
    }

    /**
     * 获取地标在图像中的位置
     *
     * @return 地标框
     */
    public Rect getRect() {
        return mRect;
    }

    @Override
    public String toString() {
        // String concatenation prints "null" for a missing name or rect instead of throwing; a
        // present rect prints in Rect's own string form.
        return "PlaceLandMark{name=" + mName + ", probability=" + mProbability + ", rect=" + mRect + "}";
    }
}
