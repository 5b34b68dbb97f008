/*
 * Face detection settings without fields of their own; the nested Builder fills the shared
 * VisionConfiguration values and build() creates the instance.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 人脸检测配置类
 */
public class FaceDetectConfiguration extends VisionConfiguration {
    /**
     * 构造函数FaceDetectConfiguration
     */
    private FaceDetectConfiguration(FaceDetectConfiguration.Builder builder) {
        super(builder);
    }

    /**
     * Its type argument is itself, so setters inherited from the base keep returning this Builder.
     */
    public static class Builder extends VisionConfiguration.Builder<FaceDetectConfiguration.Builder> {
        /**
         * 创建FaceDetectConfiguration示例
         */
        public FaceDetectConfiguration build() {
            return new FaceDetectConfiguration(this);
        }

        @Override
        protected FaceDetectConfiguration.Builder self() {
            return this;
        }
    }
}
