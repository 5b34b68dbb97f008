/*
 * Configuration for cloud place and landmark recognition that adds device id, time zone, time and
 * language strings to the base settings. The Builder holds these four values and the private
 * constructor copies them in. getParam writes them into the parameter bundle under cloud_* keys
 * after the base parameters.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 多图像地标信息类
 */
public class CloudPlaceLandMarkConfiguration extends VisionConfiguration {
    private String mDeviceId;

    private String mTimeZone;

    private String mTime;

    private String mLanguage;

    /**
     * 初始化多图像地标信息类实例
     */
    private CloudPlaceLandMarkConfiguration(CloudPlaceLandMarkConfiguration.Builder builder) {
        // The base fields are taken first, then the four strings are copied out of the builder, so
        // later changes to the builder do not affect this instance.
        super(builder);
        this.mDeviceId = builder.mDeviceId;
        this.mTimeZone = builder.mTimeZone;
        this.mTime = builder.mTime;
        this.mLanguage = builder.mLanguage;
    }

    /**
     * 获取多图像地标信息类参数
     *
     * @return Bundle
     */
    @Override
    public Bundle getParam() {
        // Adds the four cloud strings after the base class fills its part. None is null-checked,
        // so a null given to a builder setter is written as a null string.
        Bundle bundle = super.getParam();
        bundle.putString("cloud_deviceid", mDeviceId);
        bundle.putString("cloud_language", mLanguage);
        bundle.putString("cloud_time", mTime);
        bundle.putString("cloud_timezone", mTimeZone);
        return bundle;
    }

    /**
     * 构建器
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        /**
         * Each of the four strings is "0" unless its setter is called.
         */
        private static final String DEFAULT_ZERO = "0";

        private String mDeviceId = DEFAULT_ZERO;

        private String mTimeZone = DEFAULT_ZERO;

        private String mTime = DEFAULT_ZERO;

        private String mLanguage = DEFAULT_ZERO;

        public CloudPlaceLandMarkConfiguration build() {
            return new CloudPlaceLandMarkConfiguration(this);
        }

        public Builder setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
            // Returns self() so these calls chain in any order with the inherited setters.
            return self();
        }

        public Builder setLanguage(String language) {
            this.mLanguage = language;
            return self();
        }

        public Builder setTime(String time) {
            this.mTime = time;
            return self();
        }

        public Builder setTimeZone(String timeZone) {
            this.mTimeZone = timeZone;
            return self();
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
