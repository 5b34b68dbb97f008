package com.huawei.hiai.vision.visionkit.image.detector;

/**
 * 图像美学分析视频结果状态类
 */
public class AEDetectVideoStatus {

    private int mProcessingStatus;

    private float mProcessPercent;

    /**
     * 根据传入的值，初始化对象
     *
     * @param status 视频处理状态码
     * @param progress 视频处理进度
     */
    public AEDetectVideoStatus(int status, float progress) {
        // Progress is stored as given; no range is checked here.
        this.mProcessingStatus = status;
        this.mProcessPercent = progress;
    }

    /**
     * 获取视频处理状态码
     *
     * @return int 返回视频处理状态码
     */
    public int getProcessingStatus() {
        return mProcessingStatus;
    }

    /**
     * 设置视频处理状态码
     *
     * @param processingStatus 设置视频处理状态码
     */
    public void setProcessingStatus(int processingStatus) {
        this.mProcessingStatus = processingStatus;
    }

    /**
     * 获取视频处理进度
     *
     * @return float 返回视频处理进度
     */
    public float getProcessPercent() {
        return mProcessPercent;
    }

    /**
     * 设置视频处理进度
     *
     * @param processPercent 设置视频处理进度
     */
    public void setProcessPercent(float processPercent) {
        this.mProcessPercent = processPercent;
    }
}
