/*
 * Plain settings for face analysis on video: how many frames and how many milliseconds to leave
 * between analyses, defaulting to 10 and 1000. The SerializedName keys fix the JSON names Gson
 * uses, so renaming the Java fields does not change the serialized form. The setters store any
 * value without a range check.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.google.gson.annotations.SerializedName;

/**
 * 动态人脸配置文件
 */
public class VideoFaceConfiguration {
    /**
     * 识别间隔多少帧
     */
    @SerializedName("analysisIntervalCount")
    private int mAnalysisIntervalCnt = 10;

    /**
     * 识别间隔多少毫秒
     */
    @SerializedName("analysisIntervalMs")
    private int mAnalysisIntervalMs = 1000;

    /**
     * 获取analysisIntervalCnt
     *
     * @return int 返回analysisIntervalCnt
     */
    public int getAnalysisIntervalCnt() {
        return mAnalysisIntervalCnt;
    }

    /**
     * 设置analysisIntervalCnt
     *
     * @param analysisIntervalCnt 设置analysisIntervalCnt
     */
    public void setAnalysisIntervalCnt(int analysisIntervalCnt) {
        mAnalysisIntervalCnt = analysisIntervalCnt;
    }

    /**
     * 获取analysisIntervalMs
     *
     * @return int 返回analysisIntervalMs
     */
    public int getAnalysisIntervalMs() {
        return mAnalysisIntervalMs;
    }

    /**
     * 设置analysisIntervalMs
     *
     * @param analysisIntervalMs 设置analysisIntervalMs
     */
    public void setAnalysisIntervalMs(int analysisIntervalMs) {
        mAnalysisIntervalMs = analysisIntervalMs;
    }
}
