/*
 * Holds the settings for a text recognition or detection request and moves them between three
 * forms: a Builder that collects values, a Bundle of named keys, and the TextConfiguration type. A
 * Builder starts from defaults, each setter stores one value and returns the same builder, and
 * build copies every value into a new configuration. getParam adds this class's keys to the bundle
 * made by the base class, and fromBundle reads the same keys back through a Builder, so both must
 * keep the same key names. A built instance exposes only getters.
 */
package com.huawei.hiai.vision.visionkit.text.config;

import android.graphics.Rect;
import android.os.Bundle;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

public class VisionTextConfiguration extends VisionConfiguration {
    /**
     * Each LEVAL constant equals the LEVEL constant with the same suffix, so either name passes
     * the same value to setLevel.
     */
    public static final int TEXT_LEVAL_BLOCK = 0;
    public static final int TEXT_LEVAL_LINE = 1;
    public static final int TEXT_LEVAL_CHAR = 2;
    public static final int TEXT_LEVEL_BLOCK = 0;
    public static final int TEXT_LEVEL_LINE = 1;
    public static final int TEXT_LEVEL_CHAR = 2;
    /**
     * Language codes for setLanguage; AUTO is 0, so a bundle without a language key reads back as
     * AUTO.
     */
    public static final int AUTO = 0;
    public static final int CHINESE = 1;
    public static final int SPANISH = 2;
    public static final int ENGLISH = 3;
    public static final int PORTUGUESE = 4;
    public static final int ITALIAN = 5;
    public static final int GERMAN = 6;
    public static final int FRENCH = 7;
    public static final int RUSSIAN = 8;
    public static final int JAPANESE = 9;
    public static final int KOREAN = 10;
    public static final int TEXT_RECOG = 0;
    public static final int TEXT_DETECT = 1;
    private static final String TAG = VisionTextConfiguration.class.getSimpleName();
    private Rect mRoi = null;
    private int mLevel = TEXT_LEVEL_BLOCK;
    /**
     * Default detect type, the same value the builder starts with; a bundle without the
     * detect_type key yields 0 instead, because Bundle.getInt falls back to 0.
     */
    private int mDetectType = 196609;
    private int mLanguage = AUTO;
    private int mDetectMode = TEXT_RECOG;
    private TextShape textShape = TextShape.TEXT_SHAPE_STRAIGHT;
    /**
     * Tracking settings are plain ints that start at 0 and go into the bundle unchanged.
     */
    private int mIsTracking = 0;
    private int mTrackingForceOCR = 0;
    private int mTrackingRelease = 0;
    /**
     * Each field is assigned from the builder, so later setter calls on the builder do not change
     * this instance.
     */
    public VisionTextConfiguration(final Builder builder) {
        super(builder);
        this.mRoi = builder.mRoi;
        this.mLevel = builder.mLevel;
        this.mDetectType = builder.mDetectType;
        this.mLanguage = builder.mLanguage;
        this.mDetectMode = builder.mDetectMode;
        this.textShape = builder.textShape;
        this.mIsTracking = builder.isTracking;
        this.mTrackingForceOCR = builder.trackingForceOCR;
        this.mTrackingRelease = builder.trackingRelease;
    }

    /**
     * get rect ROI
     *
     * @return Rect ROI
     */
    public Rect getROI() {
        return mRoi;
    }

    /**
     * get detectLevel
     *
     * @return detect level
     */
    public int getLevel() {
        return mLevel;
    }

    /**
     * get detectType
     *
     * @return detect type
     */
    public int getDetectType() {
        return mDetectType;
    }

    /**
     * get detect Language
     *
     * @return detect language
     */
    public int getLanguage() {
        return mLanguage;
    }

    public int getDetectMode() {
        return mDetectMode;
    }

    public TextShape getTextShape() {
        return textShape;
    }

    public int getIsTracking() {
        return mIsTracking;
    }

    public int getTrackingForceOCRFlag() {
        return mTrackingForceOCR;
    }

    public int getTrackingRelease() {
        return mTrackingRelease;
    }

    /**
     * Bundles store only the ordinal, under curve_support: STRAIGHT is 0 and CURVE is 1, so
     * reordering these constants changes what stored values mean.
     */
    public enum TextShape {
        TEXT_SHAPE_STRAIGHT,
        TEXT_SHAPE_CURVE
    }

    /**
     * The generic base builder returns this type from its setters through self, so base and text
     * setters can be chained in any order.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private Rect mRoi = null;
        private int mLevel = TEXT_LEVEL_BLOCK;
        private int mDetectType = 196609;
        private int mLanguage = AUTO;
        private int mDetectMode = TEXT_RECOG;
        private TextShape textShape = TextShape.TEXT_SHAPE_STRAIGHT;
        private int isTracking = 0;
        private int trackingForceOCR = 0;
        private int trackingRelease = 0;
        public VisionTextConfiguration build() {
            return new VisionTextConfiguration(this);
        }
        /**
         * set detect Type
         *
         * @param engineType detect type
         * @return this builder
         */
        public Builder setDetectType(final int engineType) {
            this.mDetectType = engineType;
            return self();
        }

        /**
         * Returns true only for a non-null rect with a negative left or top, or a width or height
         * of zero or less; for example Rect(10, 5, 10, 40) fails because right equals left. Null
         * counts as acceptable.
         */
        private boolean checkInvalidRoi(final Rect rect) {
            if (rect == null) {
                return false;
            }
            return (rect.left < 0) || (rect.right <= rect.left) || (rect.top < 0) || (rect.bottom <= rect.top);
        }

        /**
         * set Rect ROI
         *
         * @param rect ROI
         * @return this builder
         */
        public Builder setROI(final Rect rect) {
            // A rejected rect only logs a warning and leaves the ROI set earlier in place, while
            // null passes the check and clears the ROI.
            if (checkInvalidRoi(rect)) {
                HiAILog.w(TAG, "roi is invalid.");
                return self();
            }
            this.mRoi = rect;
            return self();
        }

        /**
         * set Detect level
         *
         * @param level Detect level
         * @return this builder
         */
        public Builder setLevel(final int level) {
            this.mLevel = level;
            return self();
        }

        /**
         * set Language
         *
         * @param language detect language
         * @return this builder
         */
        public Builder setLanguage(final int language) {
            this.mLanguage = language;
            return self();
        }

        /**
         * set recognition or detection mode
         * @param detectMode
         *            recognition or detection
         * @return this builder
         */
        public Builder setDetectMode(final int detectMode) {
            this.mDetectMode = detectMode;
            return self();
        }

        /**
         * Set curve or straight
         *
         * @param textShape straight or curve
         * @return this builder
         */
        public Builder setTextShape(final TextShape textShape) {
            this.textShape = textShape;
            return self();
        }

        public Builder setIsTracking(final int isTracking) {
            this.isTracking = isTracking;
            return self();
        }

        public Builder setTrackingRelease(final int trackingRelease) {
            this.trackingRelease = trackingRelease;
            return self();
        }

        public Builder setTrackingForceOCR(final int trackingForceOCR) {
            this.trackingForceOCR = trackingForceOCR;
            return self();
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    @Override
    public Bundle getParam() {
        HiAILog.i(TAG, "istracking: " + mIsTracking);
        // Starts from the base class bundle, then adds one entry per field; the shape goes in as
        // its ordinal and the ROI as a Parcelable that may be null.
        Bundle bundle = super.getParam();
        bundle.putParcelable("roi", mRoi);
        bundle.putInt("level", mLevel);
        bundle.putInt("detect_type", mDetectType);
        bundle.putInt("language", mLanguage);
        bundle.putInt("detect_mode", mDetectMode);
        bundle.putInt("curve_support", textShape.ordinal());
        bundle.putInt("vision_tracker_ocr_tracking_flag", mIsTracking);
        bundle.putInt("vision_tracker_ocr_force_tracking", mTrackingForceOCR);
        bundle.putInt("vision_tracker_ocr_release", mTrackingRelease);
        return bundle;
    }

    public static VisionTextConfiguration fromBundle(Bundle bundle) {
        if (null != bundle) {
            // Rebuilding through the Builder applies the same checks, so an ROI that fails
            // checkInvalidRoi is dropped. Missing int keys read as 0, giving block level, AUTO
            // language, TEXT_RECOG and straight shape. curve_support must be 0 or 1, since any
            // other value indexes past TextShape.values() and throws
            // ArrayIndexOutOfBoundsException.
            VisionTextConfiguration visionTextConfiguration = (new Builder().setAppType(bundle.getInt("app_type"))
                    .setProcessMode(bundle.getInt("process_mode"))
                    .setClientPkgName(bundle.getString("client_pkg_name"))
                    .setClientState(bundle.getInt("client_state"))
                    .setClientVersion(bundle.getString("client_version"))
                    .setROI(bundle.getParcelable("roi"))
                    .setLevel(bundle.getInt("level"))
                    .setDetectType(bundle.getInt("detect_type"))
                    .setLanguage(bundle.getInt("language"))
                    .setTextShape(TextShape.values()[bundle.getInt("curve_support")])
                    .setDetectMode(bundle.getInt("detect_mode"))
                    .setIsTracking(bundle.getInt("vision_tracker_ocr_tracking_flag"))
                    .setTrackingForceOCR(bundle.getInt("vision_tracker_ocr_force_tracking")))
                    .setTrackingRelease(bundle.getInt("vision_tracker_ocr_release"))
                    .build();
            HiAILog.i(TAG, "fromBundle isTracking:" + visionTextConfiguration.getIsTracking());
            return visionTextConfiguration;
        }
        // A null bundle gives a configuration holding only the builder defaults.
        return new VisionTextConfiguration.Builder().build();
    }

    public static VisionTextConfiguration fromTextConfiguration(TextConfiguration configuration) {
        if (null != configuration) {
            // Only ROI, level, engine type (as detect type) and language carry over; detect mode,
            // text shape and the tracking settings keep the builder defaults.
            return new Builder().setROI(configuration.getROI())
                    .setLevel(configuration.getLevel())
                    .setDetectType(configuration.getEngineType())
                    .setLanguage(configuration.getLanguage()).build();
        }
        return new VisionTextConfiguration.Builder().build();
    }

    public static TextConfiguration toTextConfiguration(VisionTextConfiguration rawConfiguration) {
        TextConfiguration textConfiguration = new TextConfiguration();
        // A null input returns a TextConfiguration in its own default state; otherwise the same
        // four values map back, and detect mode, shape and tracking settings are not carried over.
        if (null != rawConfiguration) {
            textConfiguration.setROI(rawConfiguration.mRoi);
            textConfiguration.setLevel(rawConfiguration.mLevel);
            textConfiguration.setEngineType(rawConfiguration.mDetectType);
            textConfiguration.setLanguage(rawConfiguration.mLanguage);
        }
        return textConfiguration;
    }
}
