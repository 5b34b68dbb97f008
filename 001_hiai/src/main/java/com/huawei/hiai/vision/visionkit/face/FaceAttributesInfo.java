/*
 * Result of face emotion detection that Gson fills from the keys faceRect, emotion and confidence;
 * read-only after parsing.
 */
package com.huawei.hiai.vision.visionkit.face;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

/**
 * 人脸表情属性检测结果：人脸框、表情类别及其置信度
 */
public class FaceAttributesInfo {
    @SerializedName("faceRect")
    private Rect mFaceRect;

    /**
     * A missing emotion key leaves 0, and a missing faceRect leaves the box null.
     */
    @SerializedName("emotion")
    private int mEmotion;

    @SerializedName("confidence")
    private float mConfidence;

    /**
     * 获取人脸框
     *
     * @return 人脸框
     */
    public Rect getFaceRect() {
        return mFaceRect;
    }

    /**
     * 获取表情类别
     *
     * @return 表情类别
     */
    public int getEmotion() {
        return mEmotion;
    }

    /**
     * 获取表情置信度
     *
     * @return 置信度
     */
    public float getConfidence() {
        return mConfidence;
    }
}
