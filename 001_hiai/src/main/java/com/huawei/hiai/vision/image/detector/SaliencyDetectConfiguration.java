/*
 * Saliency detection settings with no fields of their own; all values are the shared ones from
 * VisionConfiguration, set through the nested Builder.
 */
package com.huawei.hiai.vision.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 显著性检测配置类
 */
public class SaliencyDetectConfiguration extends VisionConfiguration {
    /**
     * 构造函数SaliencyDetectConfiguration
     */
    private SaliencyDetectConfiguration(SaliencyDetectConfiguration.Builder builder) {
        super(builder);
    }

    /**
     * Fixes the base builder's type parameter to this Builder, so inherited setters chain into
     * build().
     */
    public static class Builder extends VisionConfiguration.Builder<SaliencyDetectConfiguration.Builder> {
        /**
         * 创建SaliencyDetectConfiguration示例
         */
        public SaliencyDetectConfiguration build() {
            return new SaliencyDetectConfiguration(this);
        }

        @Override
        protected SaliencyDetectConfiguration.Builder self() {
            return this;
        }
    }
}
