/*
 * Face parsing settings holding just VisionConfiguration's shared values; construction goes only
 * through the nested Builder.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 人脸解析配置类
 */
public class FaceParsingConfiguration extends VisionConfiguration {
    /**
     * 构造函数FaceParsingConfiguration
     */
    private FaceParsingConfiguration(FaceParsingConfiguration.Builder builder) {
        super(builder);
    }

    /**
     * Self-typed builder: inherited setters return this class, so a chain such as
     * setProcessMode(1).build() yields a FaceParsingConfiguration.
     */
    public static class Builder extends VisionConfiguration.Builder<FaceParsingConfiguration.Builder> {
        /**
         * 创建FaceParsingConfiguration示例
         */
        public FaceParsingConfiguration build() {
            return new FaceParsingConfiguration(this);
        }

        @Override
        protected FaceParsingConfiguration.Builder self() {
            return this;
        }
    }
}
