package com.huawei.hiai.vision.visionkit.video;

/**
 * This class is applicable to video algorithm type
 *<p>
 * This class is applicable to video algorithm type definition.
 */
public class VideoDetectType {
    /**
     * Video face detection algorithm type definition
     */
    public static final int TYPE_VIDEO_DETECT_FACE = 0x00050002;

    /**
     * Video feature extraction algorithm type definition
     */
    public static final int TYPE_VIDEO_EXTRACT_FEATURE = 0x00050003;

    /**
     * Video clustering algorithm type definition
     */
    public static final int TYPE_VIDEO_CLUSTER_FACE = 0x00050004;

    /**
     * Video aesthetics score algorithm type definition
     */
    public static final int TYPE_VIDEO_AESTHETICS_SCORE = 0x00050005;

    /**
     * Video multi detect algorithm type definition
     */
    public static final int TYPE_VIDEO_MULTI_DETECT = 0x0005000A;

    /**
     * Video 280 labels detection algorithm type definition
     */
    public static final int TYPE_VIDEO_DETECT_LABEL_280_CLASS = 0x0005000B;

    /**
     * Video scene detection algorithm type definition
     */
    public static final int TYPE_VIDEO_DETECT_LABEL_SCENE = 0x0005000C;

    /**
     * Video ocr tracking algorithm type definition
     */
    public static final int TYPE_VIDEO_DETECT_OCR_TRACKING = 0x0002000D;

    /**
     * Private constructor keeps this a holder of int constants only; callers pass these values as
     * algorithm types and never instantiate the class.
     */
    private VideoDetectType() {
    }
}
