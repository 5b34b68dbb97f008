/*
 * Configuration for document detection and correction with nothing beyond the common settings.
 * build() passes the Builder straight to the VisionConfiguration constructor.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 文档检测与校正配置类
 */
public class DocRefineConfiguration extends VisionConfiguration {
    /**
     * 构造函数DocRefineConfiguration
     */
    private DocRefineConfiguration(DocRefineConfiguration.Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<DocRefineConfiguration.Builder> {
        /**
         * 创建DocRefineConfiguration示例
         */
        public DocRefineConfiguration build() {
            return new DocRefineConfiguration(this);
        }

        @Override
        protected DocRefineConfiguration.Builder self() {
            // Returns this so that the generic base Builder, parameterized on this type, can hand
            // back the concrete Builder during chaining.
            return this;
        }
    }
}
