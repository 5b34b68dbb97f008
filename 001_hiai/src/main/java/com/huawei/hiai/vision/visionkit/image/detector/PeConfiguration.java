/*
 * Pose estimation configuration built through its Builder. The Builder holds a detect type and a
 * model number, with defaults 1 and 20. build() passes the Builder to the VisionConfiguration
 * constructor, then copies both values into final fields, so a built instance does not change even
 * if the Builder is reused.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 姿态估计配置类
 */
public class PeConfiguration extends VisionConfiguration {
    private final int mDetectType;

    private final int mDetectModel;

    /**
     * 构造函数PeConfiguration
     */
    private PeConfiguration(PeConfiguration.Builder builder) {
        super(builder);
        // The values are copied once here; later setter calls on the same Builder affect only
        // instances built afterwards.
        mDetectType = builder.mDetectType;
        mDetectModel = builder.mDetectModel;
    }

    /**
     * 获取检测类型，1为单帧检测
     *
     * @return 检测类型
     */
    public int getDetectType() {
        return mDetectType;
    }

    /**
     * 获取检测模型，14为256x256输入的14点模型，其他为20点模型
     *
     * @return 检测模型
     */
    public int getDetectModel() {
        return mDetectModel;
    }

    public static class Builder extends VisionConfiguration.Builder<PeConfiguration.Builder> {
        // 默认单帧检测
        private int mDetectType = 1;

        // 默认20点模型，原图输入
        private int mDetectModel = 20;

        /**
         * 设置检测类型
         *
         * @param detectType 1为单帧检测
         * @return Builder
         */
        public PeConfiguration.Builder setDetectType(int detectType) {
            mDetectType = detectType;
            return this;
        }

        /**
         * 设置检测模型
         *
         * @param detectModel 14为256x256输入的14点模型，其他为20点模型
         * @return Builder
         */
        public PeConfiguration.Builder setDetectModel(int detectModel) {
            // The value is stored without validation; 20, or any other number that is not 14,
            // falls into the 20-point case.
            mDetectModel = detectModel;
            return this;
        }

        /**
         * 创建PeConfiguration示例
         */
        public PeConfiguration build() {
            return new PeConfiguration(this);
        }

        @Override
        protected PeConfiguration.Builder self() {
            return this;
        }
    }
}
