/*
 * Carries a head-pose prediction, an integer pose and a float confidence, and converts it to and
 * from an Android Bundle. Both directions use the keys "headpose_pose" and "headpose_confidence",
 * so a bundle written by toBundle reads back through fromBundle with equal values.
 */
package com.huawei.hiai.vision.visionkit.face;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 角度预测返回结果
 */
public class HeadPoseResult {
    private static final String TAG = "HeadPoseResult";

    /**
     * 人脸角度预测结果
     */
    @SerializedName("headpose")
    private int mHeadpose = 0;

    /**
     * 预测可信度
     */
    @SerializedName("confidence")
    private float mConfidence = 0;

    /**
     * 获取人脸角度预测结果
     *
     * @return int 人脸角度预测结果
     */
    public int getHeadpose() {
        return mHeadpose;
    }

    /**
     * 设置人脸角度预测结果
     *
     * @param headpose 人脸角度预测结果
     */
    public void setHeadpose(int headpose) {
        this.mHeadpose = headpose;
    }

    /**
     * 获取预测可信度
     *
     * @return float 预测可信度
     */
    public float getConfidence() {
        return mConfidence;
    }

    /**
     * 设置预测可信度
     *
     * @param confidence 预测可信度
     */
    public void setConfidence(float confidence) {
        this.mConfidence = confidence;
    }

    /**
     * 从bundle构建对象
     *
     * @param result 包含角度预测结果的bundle
     * @return 角度预测结果，bundle为空时返回默认值
     */
    public static HeadPoseResult fromBundle(Bundle result) {
        // A null bundle is logged and yields a default result with pose 0 and confidence 0, so
        // callers never get null back.
        if (result == null) {
            HiAILog.e(TAG, "Get bundle from Bundle Failed.");
            return new HeadPoseResult();
        }
        HeadPoseResult headPoseResult = new HeadPoseResult();
        // When a key is absent, Bundle returns 0 and 0.0f, which match the field defaults.
        headPoseResult.setHeadpose(result.getInt("headpose_pose"));
        headPoseResult.setConfidence(result.getFloat("headpose_confidence"));
        return headPoseResult;
    }

    /**
     * 转换为bundle
     *
     * @return 包含角度预测结果的bundle
     */
    public Bundle toBundle() {
        // Produces a new bundle on each call, so callers may add their own keys to it freely.
        Bundle bundle = new Bundle();
        bundle.putInt("headpose_pose", mHeadpose);
        bundle.putFloat("headpose_confidence", mConfidence);
        return bundle;
    }
}
