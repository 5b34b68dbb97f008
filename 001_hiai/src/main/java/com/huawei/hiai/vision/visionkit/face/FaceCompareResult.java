/*
 * Comparison outcome with both Gson keys (samePerson, score) and setters, so it can be parsed from
 * JSON or filled by hand.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.google.gson.annotations.SerializedName;

/**
 * 人脸比对结果：是否同一人及相似度分数
 */
public class FaceCompareResult {
    @SerializedName("samePerson")
    private boolean mSamePerson;

    /**
     * The JSON key is score even though the accessors are named setSocre and getSocre.
     */
    @SerializedName("score")
    private float mScore;

    /**
     * 设置是否同一人
     *
     * @param samePerson 是否同一人
     */
    public void setSamePerson(boolean samePerson) {
        mSamePerson = samePerson;
    }

    /**
     * 是否同一人
     *
     * @return 是否同一人
     */
    public boolean isSamePerson() {
        return mSamePerson;
    }

    /**
     * 设置相似度分数（调用方的拼写）
     *
     * @param score 相似度分数
     */
    public void setSocre(float score) {
        mScore = score;
    }

    /**
     * 获取相似度分数（调用方的拼写）
     *
     * @return 相似度分数
     */
    public float getSocre() {
        return mScore;
    }
}
