/*
 * Holds the string keys and command values shared by the tracking code. TrackingConfiguration
 * writes the control info and object keys, and TrackingResult writes the feedback state,
 * availability and object keys, so changing a value changes what both sides of a Bundle must use.
 */
package com.huawei.hiai.vision.visionkit.text.tracking;

public class TrackingConstant {

    public final static String TRACKING_CONTROL_INFO = "tracking_control_info";
    public final static String TRACKING_INPUT_IMAGE = "tracking_ocr_input_image";

    //Tracker Controller
    public final static String CONTROLLER_RELEASE = "tracker_release";
    public final static String CONTROLLER_STOP_RECORDING = "tracker_stop_recording";
    public final static String CONTROLLER_START_RECORDING_IMAGES = "tracker_start_recording_images";
    public final static String CONTROLLER_UPDATE_DETECT_RESULT = "tracker_update_detect_result";
    public final static String CONTROLLER_TRACK = "tracker_track";

    //Tracking Feedback
    public final static String TRACKING_FEEDBACK_STATE = "tracking_ocr_state";
    public final static String TRACKING_FEEDBACK_RESULT_AVAILABLE = "tracking_ocr_result_available";

    public final static String TRACKING_OBJECT = "tracking_object";
}
