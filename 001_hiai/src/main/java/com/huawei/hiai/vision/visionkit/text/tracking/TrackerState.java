/*
 * Lists the seven tracker states and converts each one to and from a string code of the form
 * "tracking_state_N". parseTrackerState and trackerStateToString are inverses for every constant,
 * so a state written by one is read back unchanged by the other. TrackingResult uses this pair to
 * carry the state inside a Bundle.
 */
package com.huawei.hiai.vision.visionkit.text.tracking;

public enum TrackerState {
    WAITING_RECORDING_IMAGES,
    WAITING_OCR_RESULT,
    TRACKING_WORKING,
    TRACKING_RESULT_BBOX_SIGNIFICANT_VARIATION,
    TRACKING_RESULT_BBOX_MOVE_OUT_OF_SIGHT_LOT,
    TRACKING_NO_RESULT_YET,
    // Unknow state
    UNKNOW;


    /**
     * Codes run 0 to 6 in declaration order, but they are mapped by explicit switch cases rather
     * than by ordinal, so reordering the constants does not change them. A new constant needs its
     * own code here and a case in both methods; otherwise it is written as "tracking_state_6" and
     * read back as UNKNOW.
     */
    private static final String STATE_WAITING_RECORDING_IMAGES = "tracking_state_0";
    private static final String STATE_WAITING_OCR_RESULT = "tracking_state_1";
    private static final String STATE_TRACKING_WORKING = "tracking_state_2";
    private static final String STATE_TRACKING_RESULT_BBOX_SIGNIFICANT_VARIATION = "tracking_state_3";
    private static final String STATE_TRACKING_RESULT_BBOX_MOVE_OUT_OF_SIGHT_LOT = "tracking_state_4";
    private static final String STATE_TRACKING_NO_RESULT_YET = "tracking_state_5";
    private static final String STATE_UNKNOW = "tracking_state_6";

    /**
     * Any unmatched string, such as "tracking_state_9", maps to UNKNOW, as does
     * "tracking_state_6"; for example, "tracking_state_3" gives
     * TRACKING_RESULT_BBOX_SIGNIFICANT_VARIATION. val must be non-null, because a switch on a null
     * String throws NullPointerException.
     */
    public static TrackerState parseTrackerState(String val) {
        TrackerState state;
        switch (val) {
            case STATE_WAITING_RECORDING_IMAGES:
                state = WAITING_RECORDING_IMAGES;
                break;
            case STATE_WAITING_OCR_RESULT:
                state = WAITING_OCR_RESULT;
                break;
            case STATE_TRACKING_WORKING:
                state = TRACKING_WORKING;
                break;
            case STATE_TRACKING_RESULT_BBOX_SIGNIFICANT_VARIATION:
                state = TRACKING_RESULT_BBOX_SIGNIFICANT_VARIATION;
                break;
            case STATE_TRACKING_RESULT_BBOX_MOVE_OUT_OF_SIGHT_LOT:
                state = TRACKING_RESULT_BBOX_MOVE_OUT_OF_SIGHT_LOT;
                break;
            case STATE_TRACKING_NO_RESULT_YET:
                state = TRACKING_NO_RESULT_YET;
                break;
            case STATE_UNKNOW:
                state = UNKNOW;
                break;
            default:
                state = UNKNOW;
                break;
        }
        return state;
    }

    /**
     * state must be non-null for the same reason; every constant has its own case, so the default
     * branch only repeats the UNKNOW code.
     */
    public static String trackerStateToString(TrackerState state) {
        String cmdString;
        switch (state) {
            case WAITING_RECORDING_IMAGES:
                cmdString = STATE_WAITING_RECORDING_IMAGES;
                break;
            case WAITING_OCR_RESULT:
                cmdString = STATE_WAITING_OCR_RESULT;
                break;
            case TRACKING_WORKING:
                cmdString = STATE_TRACKING_WORKING;
                break;
            case TRACKING_RESULT_BBOX_SIGNIFICANT_VARIATION:
                cmdString = STATE_TRACKING_RESULT_BBOX_SIGNIFICANT_VARIATION;
                break;
            case TRACKING_RESULT_BBOX_MOVE_OUT_OF_SIGHT_LOT:
                cmdString = STATE_TRACKING_RESULT_BBOX_MOVE_OUT_OF_SIGHT_LOT;
                break;
            case TRACKING_NO_RESULT_YET:
                cmdString = STATE_TRACKING_NO_RESULT_YET;
                break;
            case UNKNOW:
                cmdString = STATE_UNKNOW;
                break;
            default:
                cmdString = STATE_UNKNOW;
                break;
        }
        return cmdString;
    }
}
