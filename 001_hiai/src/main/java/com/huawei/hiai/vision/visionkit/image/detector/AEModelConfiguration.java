/*
 * Groups the settings for aesthetics analysis into four nested holders: still-image detection,
 * video progress reporting, live-cover length and highlight clips. The no-argument constructor
 * fills every holder with its defaults. The setters accept null, so a holder is non-null only
 * until a setter replaces it. The outer getters hand out the stored holder instances, so editing a
 * returned holder changes this configuration. Only the highlight-clip holder copies its array on
 * the way in and out.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import android.util.Pair;

import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.entity.Configuration;

import java.util.List;

import org.json.JSONObject;

/**
 * 图像美学 模型配置类
 */
public class AEModelConfiguration extends Configuration {
    /**
     * 输出视频帧的时间戳步长([1000MS / 3])
     */
    public static final long VIDEO_TIME_DURATION_STEP = 334;

    /**
     * 美学图像分析相关参数
     */
    private DetectImageConf mDetectImageConf;

    /**
     * 美学视频文件分析相关参数
     */
    private DetectVideoConf mDetectVideoConf;

    /**
     * 视频封面
     */
    private VideoLiveCoverConf mLiveCoverConf;

    /**
     * 动态精彩帧
     */
    private VideoSummerizationConf mSummerizationConf;

    /**
     * 无参初始化对象
     */
    public AEModelConfiguration() {
        // Creating all four holders here lets callers chain, for example,
        // getDetectVideoConf().setDetectVideoStatReptInterval(500) with no null check.
        this.mDetectImageConf = new DetectImageConf();
        this.mDetectVideoConf = new DetectVideoConf();
        this.mLiveCoverConf = new VideoLiveCoverConf();
        this.mSummerizationConf = new VideoSummerizationConf();
    }

    /**
     * 获取美学图像分析配置相关参数
     *
     * @return DetectImageConf 返回美学图像分析配置相关参数
     */
    public DetectImageConf getDetectImageConf() {
        return mDetectImageConf;
    }

    /**
     * 设置美学图像分析配置相关参数
     *
     * @param detectImageConf 美学图像分析配置相关参数
     */
    public void setDetectImageConf(DetectImageConf detectImageConf) {
        // Stored as given, including null, which later getter callers would then have to handle.
        this.mDetectImageConf = detectImageConf;
    }

    /**
     * 获取美学视频分析配置相关参数
     *
     * @return DetectVideoConf 获取美学视频分析配置相关参数
     */
    public DetectVideoConf getDetectVideoConf() {
        return mDetectVideoConf;
    }

    /**
     * 设置美学视频分析配置相关参数
     *
     * @param detectVideoConf 美学视频分析配置相关参数
     */
    public void setDetectVideoConf(DetectVideoConf detectVideoConf) {
        this.mDetectVideoConf = detectVideoConf;
    }

    /**
     * 获取视频动图封面相关配置
     *
     * @return VideoLiveCoverConf 返回视频动图封面相关配置
     */
    public VideoLiveCoverConf getLiveCoverConf() {
        return mLiveCoverConf;
    }

    /**
     * 设置视频动图封面相关配置
     *
     * @param liveCoverConf 视频动图封面相关配置
     */
    public void setLiveCoverConf(VideoLiveCoverConf liveCoverConf) {
        this.mLiveCoverConf = liveCoverConf;
    }

    /**
     * 获取动态精彩帧配置相关配置
     *
     * @return VideoSummerizationConf 返回动态精彩帧配置相关配置
     */
    public VideoSummerizationConf getSummerizationConf() {
        return mSummerizationConf;
    }

    /**
     * 设置动态精彩帧配置相关配置
     *
     * @param summerizationConf 动态精彩帧配置相关配置
     */
    public void setSummerizationConf(VideoSummerizationConf summerizationConf) {
        this.mSummerizationConf = summerizationConf;
    }

    /**
     * 传递给引擎的美学图像相关配置信息
     */
    public static class DetectImageConf {
        /**
         * 当前检测模式
         */
        private int mDetectImageMode;

        /**
         * 检测输出结果选择
         */
        private int mDetectImageOutputType;

        /**
         * 初始化检测模式与检测输出结果选择为默认值
         */
        public DetectImageConf() {
            // Both image settings start at 3. A caller that never calls the setters sends these
            // values.
            this.mDetectImageMode = 3;
            this.mDetectImageOutputType = 3;
        }

        /**
         * 获取图像检测模式
         *
         * @return int 返回检测模式
         */
        public int getDetectImageMode() {
            return mDetectImageMode;
        }

        /**
         * 设置检测模式 (快速/精细)
         *
         * @param detectImageMode 检测模式
         */
        public void setDetectImageMode(int detectImageMode) {
            // No range check is made, so any int is kept.
            this.mDetectImageMode = detectImageMode;
        }

        /**
         * 获取图像检测结果输出类型
         *
         * @return int 返回图像检测结果输出类型
         */
        public int getDetectImageOutputType() {
            return mDetectImageOutputType;
        }

        /**
         * 设置图像检测结果输出类型
         *
         * @param detectImageOutputType 图像检测结果输出类型
         */
        public void setDetectImageOutputType(int detectImageOutputType) {
            this.mDetectImageOutputType = detectImageOutputType;
        }
    }

    /**
     * 传递给引擎的美学视频文件相关配置信息
     */
    public static class DetectVideoConf {
        /**
         * 表示1秒
         */
        private static final int ONE_SECOND = 1000;

        /**
         * 上报检测进度时间间隔 (单位:毫秒， 默认为1秒)
         */
        private int mDetectVideoStatReptInterval;

        /**
         * 初始化美学视频文件检测相关参数
         */
        public DetectVideoConf() {
            // The default reporting interval is ONE_SECOND, which is 1000 ms. By the field's
            // documented unit, 500 would report twice as often.
            this.mDetectVideoStatReptInterval = ONE_SECOND;
        }

        /**
         * 获取美学视频检测上报间隔 (毫秒)
         *
         * @return int 返回美学视频检测上报间隔
         */
        public int getDetectVideoStatReptInterval() {
            return mDetectVideoStatReptInterval;
        }

        /**
         * 设置美学视频检测上报间隔 (毫秒)
         *
         * @param detectVideoStatReptInterval 美学视频检测上报间隔
         */
        public void setDetectVideoStatReptInterval(int detectVideoStatReptInterval) {
            // No check is made, so zero or negative intervals are stored as given.
            this.mDetectVideoStatReptInterval = detectVideoStatReptInterval;
        }
    }

    /**
     * 视频动图封面输出参数
     */
    public static class VideoLiveCoverConf {
        /**
         * 动态图封面长度(视频秒数)，默认为3
         */
        private static final int COVER_LENGTH = 3;
        /**
         * Live-cover length in video seconds, defaulting to COVER_LENGTH, which is 3.
         */
        private int mLiveCoverMaxLen;

        /**
         * 初始化视频动图封面输出参数
         */
        public VideoLiveCoverConf() {
            this.mLiveCoverMaxLen = COVER_LENGTH;
        }

        /**
         * 获取动图封面视频秒数
         */
        public int getLiveCoverMaxLen() {
            return mLiveCoverMaxLen;
        }

        /**
         * 设置动图封面视频秒数
         *
         * @param liveCoverMaxLen 参数1
         */
        public void setLiveCoverMaxLen(int liveCoverMaxLen) {
            // Stored without bounds checking.
            this.mLiveCoverMaxLen = liveCoverMaxLen;
        }
    }

    /**
     * 视频动态精彩帧输出参数
     */
    public static class VideoSummerizationConf {
        /**
         * 动态精彩帧最小时长，默认为1
         */
        private static final int LENGTH_ONE = 1;
        /**
         * 动态精彩帧最大时长，默认为15
         */
        private static final int LENGTH_FIFTEEN = 15;

        /**
         * Lower bound of a highlight clip's length, defaulting to 1.
         */
        private int mSummerizationMinLen;

        /**
         * Upper bound, defaulting to 15. Neither setter compares the two bounds, so keeping min ≤
         * max is up to the caller.
         */
        private int mSummerizationMaxLen;

        /**
         * 0为自动模式，即功能自行判断 返回ONE，还是 TOW； 1为仅返回ONE; 2为仅返回TOW；
         */
        private int mSummerizationMode;

        /**
         * 摘要要返回的视频信息
         */
        private VideoSummerizationParm[] mSummerizationParm;

        /**
         * 初始化动态精彩帧输出参数
         */
        public VideoSummerizationConf() {
            // The defaults are clips from 1 to 15 long, mode 0 (automatic, per the field doc) and
            // no parameter array. getSummerizationParm reports a missing array as empty.
            this.mSummerizationMinLen = LENGTH_ONE;
            this.mSummerizationMaxLen = LENGTH_FIFTEEN;
            this.mSummerizationMode = 0;
        }

        /**
         * 获取动态精彩帧最小时长
         *
         * @return int 返回动态精彩帧最小时长
         */
        public int getSummerizationMinLen() {
            return mSummerizationMinLen;
        }

        /**
         * 设置相册封面的最小时长
         *
         * @param summerizationMinLen 相册封面的最小时长
         */
        public void setSummerizationMinLen(int summerizationMinLen) {
            this.mSummerizationMinLen = summerizationMinLen;
        }

        /**
         * 获取动态精彩帧最大时长
         *
         * @return int 动态精彩帧最大时长
         */
        public int getSummerizationMaxLen() {
            return mSummerizationMaxLen;
        }

        /**
         * 设置当前获取的相册封面的最大时长
         *
         * @param summerizationMaxLen 参数1
         */
        public void setSummerizationMaxLen(int summerizationMaxLen) {
            this.mSummerizationMaxLen = summerizationMaxLen;
        }

        /**
         * 获取动态精彩帧模式
         *
         * @return int 返回动态精彩帧模式
         */
        public int getSummerizationMode() {
            return mSummerizationMode;
        }

        /**
         * 设置动态精彩帧返回策略模式
         *
         * @param summerizationMode 0为自动模式，即功能自行判断 返回ONE，还是 TOW；
         *                          1为仅返回ONE; 2为仅返回TOW
         */
        public void setSummerizationMode(int summerizationMode) {
            // The value is stored without checking that it is 0, 1 or 2.
            this.mSummerizationMode = summerizationMode;
        }

        /**
         * 获取动态精彩帧返回视频信息拷贝
         *
         * @return VideoSummerizationParm[] 返回动态精彩帧返回视频信息拷贝
         */
        public VideoSummerizationParm[] getSummerizationParm() {
            // Returns a shallow copy, and a null array becomes a new zero-length one, so callers
            // can loop without a null check. The VideoSummerizationParm elements are shared, so
            // mutating one changes the stored entry.
            return mSummerizationParm == null ? new VideoSummerizationParm[0] : mSummerizationParm.clone();
        }

        /**
         * 设置动态精彩帧获取视频信息
         *
         * @param summerizationParm 动态精彩帧获取视频信息
         */
        public void setSummerizationParm(VideoSummerizationParm[] summerizationParm) {
            // Stores a shallow copy, so later writes into the caller's array slots do not reach
            // this object. Null stays null and reads back as an empty array.
            this.mSummerizationParm = summerizationParm == null ? null : summerizationParm.clone();
        }

        /**
         * 摘要要返回的视频信息对象
         */
        public static class VideoSummerizationParm {
            /**
             * The source video that the fragments and scores below refer to.
             */
            private Video mSrcVideo;

            /**
             * Each pair is the start and end time of one fragment within the source video, per the
             * getter's doc.
             */
            private List<Pair<Long, Long>> mVideoFragment;

            /**
             * Per-fragment scores kept as a JSON object. This class neither reads nor checks its
             * keys.
             */
            private JSONObject mVideoFragmentScore;

            /**
             * 初始化动态精彩帧获取视频相关参数
             *
             * @param srcVideo 参数1
             * @param videoFragment 参数2
             * @param videoFragmentScore 参数3
             */
            public VideoSummerizationParm(Video srcVideo, List<Pair<Long, Long>> videoFragment,
                JSONObject videoFragmentScore) {
                // All three arguments are kept by reference, not copied, unlike the array handling
                // in the enclosing class.
                this.mSrcVideo = srcVideo;
                this.mVideoFragment = videoFragment;
                this.mVideoFragmentScore = videoFragmentScore;
            }

            /**
             * 获取检测视频对象
             *
             * @return Video 返回检测视频对象
             */
            public Video getSrcVideo() {
                return mSrcVideo;
            }

            /**
             * 设置检测视频对象
             *
             * @param srcVideo 设置检测视频对象
             */
            public void setSrcVideo(Video srcVideo) {
                this.mSrcVideo = srcVideo;
            }

            /**
             * 获取指定视频中的某一帧，包含开始时间和结束时间
             *
             * @return List<Pair < Long, Long>> 返回视频帧
             */
            public List<Pair<Long, Long>> getVideoFragment() {
                // Returns the stored list itself, not a copy.
                return mVideoFragment;
            }

            /**
             * 设置指定视频中的某一帧，包含开始时间和结束时间
             *
             * @param videoFragment 设置视频帧
             */
            public void setVideoFragment(List<Pair<Long, Long>> videoFragment) {
                this.mVideoFragment = videoFragment;
            }

            /**
             * 返回指定视频拆分后每帧的动态精彩帧得分
             *
             * @return JSONObject 返回每帧的动态精彩帧得分
             */
            public JSONObject getVideoFragmentScore() {
                // Returns the stored JSON object itself, so edits by the caller change this
                // parameter set.
                return mVideoFragmentScore;
            }

            /**
             * 设置指定视频拆分后每帧的动态精彩帧得分
             *
             * @param videoFragmentScore 指定视频拆分后每帧的动态精彩帧得分
             */
            public void setVideoFragmentScore(JSONObject videoFragmentScore) {
                this.mVideoFragmentScore = videoFragmentScore;
            }
        }
    }
}
