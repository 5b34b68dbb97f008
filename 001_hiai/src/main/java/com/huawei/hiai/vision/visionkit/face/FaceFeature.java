/*
 * One face's feature vector, filled by Gson from the JSON key feature; null when that key is
 * missing.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.google.gson.annotations.SerializedName;

/**
 * 一张人脸的特征值
 */
public class FaceFeature {
    @SerializedName("feature")
    private float[] mFeature;

    /**
     * 获取特征值
     *
     * @return 特征值
     */
    public float[] getFeature() {
        return mFeature;
    }
}
