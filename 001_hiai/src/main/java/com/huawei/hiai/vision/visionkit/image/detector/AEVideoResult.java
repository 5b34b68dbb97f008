/*
 * Holds the outcome of an aesthetics pass over a video: a static cover time, a live-cover range
 * and a list of highlight summaries. Everything is stored by reference with no checks. A result
 * made with the no-argument constructor has all three fields null.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import android.util.Pair;

import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoSummerization;

import java.util.List;

/**
 * 图像美学分析视频结果类
 */
public class AEVideoResult {
    /**
     * A boxed Long, so a missing cover can be null. The getter's doc gives the unit as video
     * milliseconds.
     */
    private Long mVideoStaticCover;
    /**
     * The start and end times of the live cover.
     */
    private Pair<Long, Long> mVideoLiveCover;
    private List<AestheticVideoSummerization> mVideoSummerization;

    public AEVideoResult() {
    }

    /**
     * 根据传入值初始化对象值
     */
    public AEVideoResult(long videoStaticCover, Pair<Long, Long> videoLiveCover,
        List<AestheticVideoSummerization> videoSummerization) {
        // The primitive long parameter is autoboxed, so this constructor always sets a non-null
        // static cover, unlike the no-argument one.
        this.mVideoStaticCover = videoStaticCover;
        this.mVideoLiveCover = videoLiveCover;
        this.mVideoSummerization = videoSummerization;
    }

    /**
     * 获取静态封面图(以视频毫秒为单位)
     *
     * @return Long 返回静态封面图
     */
    public Long getVideoStaticCover() {
        return mVideoStaticCover;
    }

    /**
     * 设置静态封面图
     *
     * @param videoStaticCover 设置封面图
     */
    public void setVideoStaticCover(Long videoStaticCover) {
        this.mVideoStaticCover = videoStaticCover;
    }

    /**
     * 获取动图封面
     *
     * @return Pair<Long, Long> 返回动图封面
     */
    public Pair<Long, Long> getVideoLiveCover() {
        return mVideoLiveCover;
    }

    /**
     * 设置动图封面
     *
     * @param videoLiveCover 动图封面
     */
    public void setVideoLiveCover(Pair<Long, Long> videoLiveCover) {
        this.mVideoLiveCover = videoLiveCover;
    }

    /**
     * 获取动图集合
     *
     * @return List<AestheticVideoSummerization> 返回动图集合
     */
    public List<AestheticVideoSummerization> getVideoSummerization() {
        return mVideoSummerization;
    }

    /**
     * 设置动图集合
     *
     * @param videoSummerization 动图集合
     */
    public void setVideoSummerization(List<AestheticVideoSummerization> videoSummerization) {
        this.mVideoSummerization = videoSummerization;
    }
}
