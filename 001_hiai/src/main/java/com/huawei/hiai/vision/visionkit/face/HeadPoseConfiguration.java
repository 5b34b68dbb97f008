/*
 * Configuration for head pose (face angle) prediction that adds no settings of its own. It only
 * passes its Builder to the VisionConfiguration constructor.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 人脸角度预测配置类
 */
public class HeadPoseConfiguration extends VisionConfiguration {
    /**
     * 构造函数HeadPoseConfiguration
     */
    private HeadPoseConfiguration(HeadPoseConfiguration.Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<HeadPoseConfiguration.Builder> {
        /**
         * 创建HeadPoseConfiguration示例
         */
        public HeadPoseConfiguration build() {
            return new HeadPoseConfiguration(this);
        }

        @Override
        protected HeadPoseConfiguration.Builder self() {
            // Returns this instance as the concrete Builder type that the generic base Builder is
            // parameterized on, so chained calls can end in build().
            return this;
        }
    }
}
