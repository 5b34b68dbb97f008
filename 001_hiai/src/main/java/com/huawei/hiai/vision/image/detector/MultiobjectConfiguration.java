package com.huawei.hiai.vision.image.detector;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Vision configuration that adds an input mode, either stream or single image, and passes it on in
 * the parameter bundle.
 */
public class MultiobjectConfiguration extends VisionConfiguration {
    /**
     * input mode is video stream, detection will process frame one by one automatically.
     */
    public static final int INPUT_STREAM = 0;

    /**
     * image mode, detection will process only one input image.
     */
    public static final int INPUT_SINGLE_IMAGE = 1;

    /**
     * The default is single-image mode. It is overwritten from the builder, which has the same
     * default.
     */
    private int mInputMode = INPUT_SINGLE_IMAGE;

    private MultiobjectConfiguration(Builder builder) {
        super(builder);
        mInputMode = builder.mInputMode;
    }

    /**
     * Method for get Parameter
     *
     * @return Bundle
     */
    @Override
    public Bundle getParam() {
        Bundle paramBundle = super.getParam();
        // Adds the input mode under "multiobject_input_mode" on top of the base class's
        // parameters.
        paramBundle.putInt("multiobject_input_mode", mInputMode);
        return paramBundle;
    }

    /**
     * get the detect mode of multiObject detection
     * @return input mode
     */
    public int getInputMode() {
        return mInputMode;
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private int mInputMode = INPUT_SINGLE_IMAGE;

        @Override
        protected Builder self() {
            return this;
        }

        /**
         * Builder Method, set input mode， INPUT_STREAM or INPUT_SINGLE_IMAGE
         *
         * @param inputType  inputType
         * @return builder
         */
        public Builder setInputMode(int inputType) {
            // The value is stored as given. Nothing limits it to INPUT_STREAM or
            // INPUT_SINGLE_IMAGE.
            this.mInputMode = inputType;
            return self();
        }

        public MultiobjectConfiguration build() {
            return new MultiobjectConfiguration(this);
        }
    }
}
