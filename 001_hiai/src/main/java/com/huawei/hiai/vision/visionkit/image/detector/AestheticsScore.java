/*
 * Score record for one aesthetics result: an overall score, the timestamp of the frame it came
 * from and two arrays of per-model scores. The SerializedName keys fix the JSON names Gson reads
 * and writes. The array accessors copy on both get and set, so callers never share the stored
 * arrays.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;

/**
 * 图像美学查询与删除结果类
 */
public class AestheticsScore {
    @SerializedName("score")
    private float mScore = 0;

    /**
     * Stays 0 when it is never set.
     */
    @SerializedName("frameTimeStamp")
    private long mFrameTimeStamp;

    @SerializedName("OSPScores")
    private float[] mOSPScores;

    @SerializedName("HFSCore")
    private float[] mHFSCore;

    /**
     * 设置分析结果目标分数
     *
     * @param score 目标分数
     */
    public void setScore(float score) {
        this.mScore = score;
    }

    /**
     * 获取分析结果目标分数
     *
     * @return float 返回分析结果目标分数
     */
    public float getScore() {
        return mScore;
    }

    /**
     * 获取分析结果在视频中的时间戳
     *
     * @return long 返回分析结果在视频中的时间戳
     */
    public long getFrameTimeStamp() {
        return mFrameTimeStamp;
    }

    /**
     * 设置分析结果在视频中的时间戳
     *
     * @param frameTimeStamp 分析结果在视频中的时间戳
     */
    public void setFrameTimeStamp(long frameTimeStamp) {
        this.mFrameTimeStamp = frameTimeStamp;
    }

    /**
     * 获取OSP美学模型结果
     *
     * @return float[] 返回OSP美学模型结果
     */
    public float[] getOSPScores() {
        // A null field is returned as a new empty array, so callers can read its length without a
        // null check.
        return mOSPScores == null ? new float[0] : mOSPScores.clone();
    }

    /**
     * 设置OSP美学模型结果
     *
     * @param OSPScores OSP美学模型结果
     */
    public void setOSPScores(float[] OSPScores) {
        // A null argument clears the field, and the field then reads back as an empty array.
        this.mOSPScores = OSPScores == null ? null : OSPScores.clone();
    }

    /**
     * 获取H_FS美学模型结果
     *
     * @return float[] 返回H_FS美学模型结果
     */
    public float[] getHFSCore() {
        return mHFSCore == null ? new float[0] : mHFSCore.clone();
    }

    /**
     * 设置H_FS美学模型结果
     *
     * @param HFSCore H_FS美学模型结果
     */
    public void setHFSCore(float[] HFSCore) {
        // The copy means later writes to the caller's array do not change the stored scores.
        this.mHFSCore = HFSCore == null ? null : HFSCore.clone();
    }
}
