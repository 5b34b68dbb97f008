/*
 * Configuration for face landmark detection that adds nothing to the base VisionConfiguration.
 * Instances come only from the nested Builder, because the constructor is private.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 人脸特征点识别类
 */
public class FaceLandMarkConfiguration extends VisionConfiguration {
    /**
     * 构造函数FaceLandMarkConfiguration
     */
    private FaceLandMarkConfiguration(FaceLandMarkConfiguration.Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<FaceLandMarkConfiguration.Builder> {
        /**
         * 创建FaceLandMarkConfiguration示例
         */
        public FaceLandMarkConfiguration build() {
            return new FaceLandMarkConfiguration(this);
        }

        /**
         * Returns this typed as the subclass builder, so setters inherited from the base builder
         * keep returning this Builder and build() stays reachable in a chain.
         */
        @Override
        protected FaceLandMarkConfiguration.Builder self() {
            return this;
        }
    }
}
