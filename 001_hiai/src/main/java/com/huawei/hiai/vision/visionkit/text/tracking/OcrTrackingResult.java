/*
 * Pairs a recognized Text with a tracker state, both set once in the constructor; the availability
 * flag is true exactly when the Text passed in is non-null.
 */
package com.huawei.hiai.vision.visionkit.text.tracking;

import com.huawei.hiai.vision.visionkit.text.Text;

public class OcrTrackingResult {
    private boolean isResultAvailable = false;
    private Text result = null;
    private TrackerState state = TrackerState.UNKNOW;

    public OcrTrackingResult(Text _result, TrackerState _state) {
        if (null != _result) {
            isResultAvailable = true;
        }
        result = _result;
        state = _state;
    }

    public boolean isResultAvailable() {
        return isResultAvailable;
    }

    public Text getText() {
        return result;
    }

    public TrackerState getTrackerState() {
        return state;
    }
}
