/*
 * Configuration for image aesthetics with no fields of its own. The Builder is handed to the
 * VisionConfiguration constructor, which takes whatever common settings it holds.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 图像美学配置类
 */
public class AeVisionConfiguration extends VisionConfiguration {
    /**
     * 构造函数AeVisionConfiguration
     */
    private AeVisionConfiguration(AeVisionConfiguration.Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<AeVisionConfiguration.Builder> {
        /**
         * 创建AeVisionConfiguration示例
         */
        public AeVisionConfiguration build() {
            return new AeVisionConfiguration(this);
        }

        @Override
        protected AeVisionConfiguration.Builder self() {
            // Gives the generic base Builder this concrete type back, so chained setters still
            // reach this class's build().
            return this;
        }
    }
}
