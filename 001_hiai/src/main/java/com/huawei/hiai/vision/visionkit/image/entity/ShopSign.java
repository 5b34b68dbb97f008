/*
 * Shop sign recognition result that Gson fills from rect and probability. The class has only
 * getters, so a missing rect stays null and a missing probability stays 0.
 */
package com.huawei.hiai.vision.visionkit.image.entity;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

/**
 * 店铺招牌识别结果：招牌在图像中的位置及其置信度
 */
public class ShopSign {
    @SerializedName("rect")
    private Rect mRect;

    @SerializedName("probability")
    private float mProbability;

    /**
     * 获取招牌在图像中的位置
     *
     * @return 招牌框
     */
    public Rect getRect() {
        return mRect;
    }

    /**
     * 获取置信度
     *
     * @return 置信度
     */
    public float getProbability() {
        return mProbability;
    }
}
