/*
 * Face comparison settings made only of the shared VisionConfiguration values, built through the
 * nested Builder because the constructor is private.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 人脸比对配置类
 */
public class FaceCompareConfiguration extends VisionConfiguration {
    /**
     * 构造函数FaceCompareConfiguration
     */
    private FaceCompareConfiguration(FaceCompareConfiguration.Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<FaceCompareConfiguration.Builder> {
        /**
         * 创建FaceCompareConfiguration示例
         */
        public FaceCompareConfiguration build() {
            return new FaceCompareConfiguration(this);
        }

        /**
         * Returning this fulfils the base Builder's self() contract, so chained setters keep this
         * builder's type.
         */
        @Override
        protected FaceCompareConfiguration.Builder self() {
            return this;
        }
    }
}
