/*
 * Face emotion-attribute settings that only carry VisionConfiguration's shared caller and
 * process-mode values; the private constructor makes Builder the sole way in.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 人脸表情属性检测配置类
 */
public class FaceAttributeConfiguration extends VisionConfiguration {
    /**
     * 构造函数FaceAttributeConfiguration
     */
    private FaceAttributeConfiguration(FaceAttributeConfiguration.Builder builder) {
        super(builder);
    }

    /**
     * Binding T to this Builder lets the inherited setters return it, ready for build().
     */
    public static class Builder extends VisionConfiguration.Builder<FaceAttributeConfiguration.Builder> {
        /**
         * 创建FaceAttributeConfiguration示例
         */
        public FaceAttributeConfiguration build() {
            return new FaceAttributeConfiguration(this);
        }

        @Override
        protected FaceAttributeConfiguration.Builder self() {
            return this;
        }
    }
}
