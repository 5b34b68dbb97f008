package com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel;

import com.google.gson.annotations.SerializedName;

/**
 * 视频动图封面：在视频中的开始和结束时间戳(毫秒)
 */
public class AestheticVideoLiveCover {
    /**
     * The alternate names read the Pair<Long, Long> form ("first"/"second") that
     * AestheticsScoreDetector.convertAeResult writes for the live cover.
     */
    @SerializedName(value = "startFrameTimeStamp", alternate = {"first"})
    private long mStartFrameTimeStamp;

    /**
     * Read from "second" when the Pair form is given. If neither name is present, the field stays
     * 0.
     */
    @SerializedName(value = "endFrameTimeStamp", alternate = {"second"})
    private long mEndFrameTimeStamp;

    /**
     * 获取动图封面开始时间戳
     *
     * @return long 开始时间戳(毫秒)
     */
    public long getStartFrameTimeStamp() {
        return mStartFrameTimeStamp;
    }

    /**
     * 获取动图封面结束时间戳
     *
     * @return long 结束时间戳(毫秒)
     */
    public long getEndFrameTimeStamp() {
        return mEndFrameTimeStamp;
    }
}
