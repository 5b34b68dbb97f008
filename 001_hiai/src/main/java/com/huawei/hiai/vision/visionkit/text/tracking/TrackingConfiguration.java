/*
 * Extends the vision configuration with a tracking control string and a tracking object. The
 * Builder collects both next to the base settings, and build passes the Builder to the
 * constructor. getParam adds the two values to the base parameter Bundle, and fromBundle rebuilds
 * a configuration from such a Bundle.
 */
package com.huawei.hiai.vision.visionkit.text.tracking;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

public class TrackingConfiguration extends VisionConfiguration {
    private static final String TAG = TrackingConfiguration.class.getSimpleName();
    private String mTrackingControlInfo;
    private Parcelable mTrackingObject;

    /**
     * Copies both fields from the builder, so later builder changes do not alter this instance,
     * though the Parcelable object itself is shared.
     */
    public TrackingConfiguration(TrackingConfiguration.Builder builder) {
            super(builder);
            this.mTrackingControlInfo = builder.trackingControlInfo;
            this.mTrackingObject = builder.trackingObject;
        }

    @Override
    public Bundle getParam() {
        // The base Bundle is extended rather than replaced, so the base parameters stay present
        // alongside the two tracking keys.
        Bundle paramBundle = super.getParam();
        paramBundle.putString(TrackingConstant.TRACKING_CONTROL_INFO, mTrackingControlInfo);
        paramBundle.putParcelable(TrackingConstant.TRACKING_OBJECT, mTrackingObject);
        return paramBundle;
    }

    /**
     * Reads the base settings under fixed keys and then the two tracking values; a null bundle
     * gives a configuration built from builder defaults, and missing keys read as 0 or null.
     */
    public static TrackingConfiguration fromBundle(Bundle paramBundle) {
        if (paramBundle != null) {
            TrackingConfiguration.Builder builder = new TrackingConfiguration.Builder()
                    .setAppType(paramBundle.getInt("app_type"))
                    .setProcessMode(paramBundle.getInt("process_mode"))
                    .setClientPkgName(paramBundle.getString("client_pkg_name"))
                    .setClientState(paramBundle.getInt("client_state"))
                    .setClientVersion(paramBundle.getString("client_version"));

            return builder.setTrackingObject(paramBundle.getParcelable(TrackingConstant.TRACKING_OBJECT))
                    .setTrackingContolInfo(paramBundle.getString(TrackingConstant.TRACKING_CONTROL_INFO)).build();
        } else {
            return new Builder().build();
        }
    }

    public static class Builder extends VisionConfiguration.Builder<TrackingConfiguration.Builder> {
        private Parcelable trackingObject;
        private String trackingControlInfo;

        public Builder() {
        }

        public TrackingConfiguration build() {
            return new TrackingConfiguration(this);
        }

        /**
         * Returning this typed as TrackingConfiguration.Builder lets the base-class setters chain
         * straight into setTrackingObject and setTrackingContolInfo, as fromBundle does.
         */
        @Override
        protected TrackingConfiguration.Builder self() {
            return this;
        }

        public TrackingConfiguration.Builder setTrackingObject(Parcelable _trackingObject) {
            trackingObject = _trackingObject;
            return self();
        }

        public TrackingConfiguration.Builder setTrackingContolInfo(String _trackingControlInfo) {
            trackingControlInfo = _trackingControlInfo;
            return self();
        }
    }
}
