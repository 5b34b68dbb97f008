/*
 * One highlight clip from video aesthetics analysis, filled by Gson from videoPath,
 * startFrameTimeStamp and endFrameTimeStamp. The class has only getters, so absent fields stay
 * null or 0. The clip length in milliseconds is end minus start; for example, 1500 to 4000 gives
 * 2500.
 */
package com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel;

import com.google.gson.annotations.SerializedName;

/**
 * 视频动态精彩帧：一段视频中的开始和结束时间戳(毫秒)
 */
public class AestheticVideoSummerization {
    @SerializedName("videoPath")
    private String mVideoPath;

    @SerializedName("startFrameTimeStamp")
    private long mStartFrameTimeStamp;

    @SerializedName("endFrameTimeStamp")
    private long mEndFrameTimeStamp;

    /**
     * 获取精彩片段所在的视频路径
     *
     * @return String 视频路径
     */
    public String getVideoPath() {
        return mVideoPath;
    }

    /**
     * 获取精彩片段开始时间戳
     *
     * @return long 开始时间戳(毫秒)
     */
    public long getStartFrameTimeStamp() {
        return mStartFrameTimeStamp;
    }

    /**
     * 获取精彩片段结束时间戳
     *
     * @return long 结束时间戳(毫秒)
     */
    public long getEndFrameTimeStamp() {
        return mEndFrameTimeStamp;
    }
}
