/*
 * Label recognition configuration whose Builder carries a detect type, default 0, alongside the
 * common VisionConfiguration settings. build() hands the Builder to the base constructor and then
 * fixes the detect type in a final field.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 标签识别配置类
 */
public class VisionLabelConfiguration extends VisionConfiguration {
    private final int mDetectType;

    /**
     * 构造函数VisionLabelConfiguration
     */
    private VisionLabelConfiguration(VisionLabelConfiguration.Builder builder) {
        super(builder);
        this.mDetectType = builder.mDetectType;
    }

    /**
     * 获取检测类型：0为280类图像标签，1为物体检测，2为视频主题
     *
     * @return 检测类型
     */
    public int getDetectType() {
        return mDetectType;
    }

    public static class Builder extends VisionConfiguration.Builder<VisionLabelConfiguration.Builder> {
        /**
         * Stays 0 unless setDetectType is called, so a plain new Builder().build() asks for the
         * image label type.
         */
        private int mDetectType = 0;

        /**
         * 设置检测类型：0为280类图像标签，1为物体检测，2为视频主题
         *
         * @param detectType 检测类型
         * @return Builder
         */
        public VisionLabelConfiguration.Builder setDetectType(int detectType) {
            this.mDetectType = detectType;
            // Returns through self(), like the inherited setters, giving the same concrete Builder
            // for chaining.
            return self();
        }

        /**
         * 创建VisionLabelConfiguration示例
         */
        public VisionLabelConfiguration build() {
            return new VisionLabelConfiguration(this);
        }

        @Override
        protected VisionLabelConfiguration.Builder self() {
            return this;
        }
    }
}
