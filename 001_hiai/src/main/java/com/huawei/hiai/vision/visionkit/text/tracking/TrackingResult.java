/*
 * Mutable tracking outcome made of an availability flag, a Parcelable tracking object and a
 * TrackerState. toBundle and fromBundle move all three through a Bundle, converting the state with
 * TrackerState's string codes, and setTrackingResult copies them from another result.
 */
package com.huawei.hiai.vision.visionkit.text.tracking;

import android.os.Bundle;
import android.os.Parcelable;

public class TrackingResult {
    private boolean isResultAvailable = false;
    private Parcelable result = null;
    private TrackerState state = TrackerState.UNKNOW;

    public TrackingResult() {
    }

    /**
     * Availability is true only when the object is non-null; the setters below set each field on
     * its own, without that link.
     */
    public TrackingResult(Parcelable _result, TrackerState _state) {
        if (null != _result) {
            isResultAvailable = true;
        }
        result = _result;
        state = _state;
    }

    public boolean getResultAvailable() {
        return isResultAvailable;
    }

    public void setResultAvailable(boolean res) {
        isResultAvailable = res;
    }

    public Parcelable getTrackingObject() {
        return result;
    }

    public void setTrackingObject(Parcelable data) {
        result = data;
    }

    public TrackerState getTrackerState() {
        return state;
    }

    public void setTrackerState(TrackerState trackerState) {
        state = trackerState;
    }

    /**
     * A null argument changes nothing; the tracking object is shared by reference, not copied.
     */
    public void setTrackingResult(TrackingResult trackingResult) {
        if (null != trackingResult) {
            this.setResultAvailable(trackingResult.getResultAvailable());
            this.setTrackerState(trackingResult.getTrackerState());
            this.setTrackingObject(trackingResult.getTrackingObject());
        }
    }

    /**
     * A missing availability key reads as false and a missing object as null; the state key must
     * be present, since parseTrackerState cannot take null.
     */
    public static TrackingResult fromBundle(Bundle paramBundle) {
        if (paramBundle == null) {
            return new TrackingResult();
        }

        TrackingResult trackingResult = new TrackingResult();
        trackingResult.setResultAvailable(paramBundle.getBoolean(TrackingConstant.TRACKING_FEEDBACK_RESULT_AVAILABLE));
        trackingResult.setTrackingObject(paramBundle.getParcelable(TrackingConstant.TRACKING_OBJECT));
        trackingResult.setTrackerState(
                TrackerState.parseTrackerState(paramBundle.getString(TrackingConstant.TRACKING_FEEDBACK_STATE)));

        return trackingResult;
    }

    public Bundle toBundle() {
        Bundle paramBundle = new Bundle();
        paramBundle.putBoolean(TrackingConstant.TRACKING_FEEDBACK_RESULT_AVAILABLE, this.getResultAvailable());
        paramBundle.putParcelable(TrackingConstant.TRACKING_OBJECT, this.getTrackingObject());
        paramBundle.putString(TrackingConstant.TRACKING_FEEDBACK_STATE,
                TrackerState.trackerStateToString(this.getTrackerState()));
        return paramBundle;
    }
}
