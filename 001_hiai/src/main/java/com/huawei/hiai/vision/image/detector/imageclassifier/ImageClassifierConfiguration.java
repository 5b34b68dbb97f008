package com.huawei.hiai.vision.image.detector.imageclassifier;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Image classifier configuration. The classifier needs the binder engine, so the process mode
 * stays at its default of 1.
 */
public class ImageClassifierConfiguration extends VisionConfiguration {
    private ImageClassifierConfiguration(ImageClassifierConfiguration.Builder builder) {
        super(builder);
    }

    /**
     * Builder for ImageClassifierConfiguration
     */
    public static class Builder extends VisionConfiguration.Builder<ImageClassifierConfiguration.Builder> {
        /**
         * build the ImageClassifierConfiguration
         *
         * @return configuration
         */
        public ImageClassifierConfiguration build() {
            // Copies only the shared base settings. The process mode is 1 unless setProcessMode
            // was called on this Builder.
            return new ImageClassifierConfiguration(this);
        }

        @Override
        protected ImageClassifierConfiguration.Builder self() {
            return this;
        }
    }
}
