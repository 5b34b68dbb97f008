package com.huawei.hiai.vision.image.segmentation;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Image segmentation engine config.
 */
public class SegConfiguration extends VisionConfiguration {
    /**
     * Type for portrait
     */
    public static final int TYPE_PORTRAIT = 0;

    /**
     * Type for semantic
     */
    public static final int TYPE_SEMANTIC = 1;

    /**
     * Type for portrait segmentation video
     */
    public static final int TYPE_PORTRAIT_SEGMENTATION_VIDEO = 2;

    /**
     * type output grey image
     */
    public static final int OUTPUT_TYPE_BINARY_IMAGE = 0;

    /**
     * type output color image
     */
    public static final int OUTPUT_TYPE_ARGB_BITMAP= 1;

    /**
     * type output byte array
     */
    public static final int OUTPUT_TYPE_BYTEARRAY = 2;

    /**
     * Marks that no segmentation type was set; ImageSegmentation then uses its older
     * configuration.
     */
    public static final int DEFAULT_SEGTYPE = -1;

    private int mSegmentationType = DEFAULT_SEGTYPE;

    /**
     * This default is never used, since the constructor always takes the builder's value.
     */
    private int mOutputType = OUTPUT_TYPE_ARGB_BITMAP;

    /**
     * Builder pattern
     */
    private SegConfiguration(Builder builder) {
        super(builder);
        this.mSegmentationType = builder.mSegmentationType;
        this.mOutputType = builder.mOutputType;
    }

    /**
     * get segmentation type
     * @return segmentation type
     */
    public int getSegmentationType() {
        return mSegmentationType;
    }

    /**
     * Adds the output type so the engine knows which output form to return.
     */
    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putInt("output_type", this.mOutputType);
        return bundle;
    }

    /**
     * Builder for SegConfiguration
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private int mSegmentationType = DEFAULT_SEGTYPE;
        /**
         * Builders default to binary image output, unlike the class field default.
         */
        private int mOutputType = OUTPUT_TYPE_BINARY_IMAGE;

        @Override
        protected Builder self() {
            return this;
        }

        public SegConfiguration build() {
            return new SegConfiguration(this);
        }

        /**
         * set segmentation config
         *
         * @param segType segType setting
         */
        public Builder setSegmentationType(int segType) {
            this.mSegmentationType = segType;
            return this;
        }

        /**
         * set output type for image
         *
         * @param outType output type setting
         */
        public Builder setOutputType(int outType) {
            switch (outType) {
                case OUTPUT_TYPE_BINARY_IMAGE:
                case OUTPUT_TYPE_ARGB_BITMAP:
                case OUTPUT_TYPE_BYTEARRAY:
                    this.mOutputType = outType;
                    break;
                default:
                    mOutputType = OUTPUT_TYPE_ARGB_BITMAP;
            }
            return this;
        }
    }
}
