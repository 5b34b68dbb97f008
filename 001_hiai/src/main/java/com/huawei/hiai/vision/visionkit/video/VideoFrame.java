package com.huawei.hiai.vision.visionkit.video;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;

/**
 * This class is applicable to video frames
 *<p>
 * This class is applicable to video frames, return frame index, frame timestamp, face and face features
 */
public class VideoFrame {

    // frame index, -1 as invalid
    @SerializedName("frameNumber")
    private int mFrameNumber = -1;

    // frame timestamp
    @SerializedName("timestamp")
    private long mTimestamp;

    // face result
    @SerializedName("face")
    private Face mFace = null;

    // face feature result
    @SerializedName("faceFeature")
    private FaceFeature mFaceFeature = null;

    /**
     * Returns -1 when no frame index was set or parsed, which marks the frame as invalid.
     */
    public int getFrameNumber() {
        return mFrameNumber;
    }

    /**
     * Public method
     *
     * @param frameNumber frame index, -1 as invalid
     */
    public void setFrameNumber(int frameNumber) {
        mFrameNumber = frameNumber;
    }

    /**
     * Unlike the frame number there is no sentinel here, so an unset timestamp reads as 0.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * Null when face detection produced nothing for this frame or the "face" key was absent.
     */
    public Face getFace() {
        return mFace;
    }

    /**
     * Public method
     *
     * @param face face result
     */
    public void setFace(Face face) {
        mFace = face;
    }

    /**
     * Null unless feature extraction ran and filled "faceFeature"; callers should check before
     * use.
     */
    public FaceFeature getFaceFeature() {
        return mFaceFeature;
    }

    /**
     * Public method
     *
     * @param faceFeature face feature result
     */
    public void setFaceFeature(FaceFeature faceFeature) {
        mFaceFeature = faceFeature;
    }
}
