/*
 * Configuration for scene recognition that carries only the common settings. build() gives the
 * Builder to the VisionConfiguration constructor.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 场景识别配置类
 */
public class SceneConfiguration extends VisionConfiguration {
    /**
     * 构造函数SceneConfiguration
     */
    private SceneConfiguration(SceneConfiguration.Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<SceneConfiguration.Builder> {
        /**
         * 创建SceneConfiguration示例
         */
        public SceneConfiguration build() {
            return new SceneConfiguration(this);
        }

        @Override
        protected SceneConfiguration.Builder self() {
            // Hands the concrete Builder back to the generic base so chained calls keep this type.
            return this;
        }
    }
}
