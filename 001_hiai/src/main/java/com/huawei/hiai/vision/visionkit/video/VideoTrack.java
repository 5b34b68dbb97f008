package com.huawei.hiai.vision.visionkit.video;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class is applicable to video tracks
 *<p>
 * This class is applicable to video tracks and its contents: track id, track type, start frame location, end frame location, child track list, and frame list.
 */
public class VideoTrack {
    /**
     * face track type
     */
    public static final int VIDEO_TRACK_TYPE_FACE = 0;

    /**
     * human body track type
     */
    public static final int VIDEO_TRACK_TYPE_HUMAN = 1;

    // track id
    @SerializedName("trackId")
    private int mTrackId = -1;

    // face track(VIDEO_TRACK_TYPE_FACE) or human body track(VIDEO_TRACK_TYPE_HUMAN)
    @SerializedName("trackType")
    private int mTrackType = -1;

    // track start frame index
    @SerializedName("startFrameNumber")
    private int mStartFrameNumber = -1;

    // start frame timestamp
    @SerializedName("startFrameTimestamp")
    private long mStartFrameTimestamp = -1;

    // track end frame number
    @SerializedName("endFrameNumber")
    private int mEndFrameNumber = -1;

    // end frame timestamp
    @SerializedName("endFrameTimestamp")
    private long mEndFrameTimestamp = -1;

    // sub track list
    @SerializedName("tracks")
    private List<VideoTrack> mInnerTracks;

    // frame list
    @SerializedName("frames")
    private List<VideoFrame> mFrames = null;

    /**
     * -1 means no id was set or parsed.
     */
    public int getTrackId() {
        return mTrackId;
    }

    /**
     * Public method
     *
     * @param trackId track id
     */
    public void setTrackId(int trackId) {
        mTrackId = trackId;
    }

    /**
     * Expected to be VIDEO_TRACK_TYPE_FACE or VIDEO_TRACK_TYPE_HUMAN; -1 when unset. The setter
     * stores any int without checking.
     */
    public int getTrackType() {
        return mTrackType;
    }

    /**
     * Public method
     *
     * @param trackType track type (face or human body )
     */
    public void setTrackType(int trackType) {
        mTrackType = trackType;
    }

    /**
     * -1 when unset; the long sentinel matches the start frame number default.
     */
    public long getStartFrameTimestamp() {
        return mStartFrameTimestamp;
    }

    /**
     * Public method
     *
     * @param startFrameTimestamp Start frame timestamp
     */
    public void setStartFrameTimestamp(long startFrameTimestamp) {
        mStartFrameTimestamp = startFrameTimestamp;
    }

    /**
     * Frame index where the track begins, -1 when unset; nothing here checks it against the end
     * frame number.
     */
    public int getStartFrameNumber() {
        return mStartFrameNumber;
    }

    /**
     * Public method
     *
     * @param startFrameNumber track start frame index
     */
    public void setStartFrameNumber(int startFrameNumber) {
        mStartFrameNumber = startFrameNumber;
    }

    /**
     * -1 when unset, the same as the start timestamp.
     */
    public long getEndFrameTimestamp() {
        return mEndFrameTimestamp;
    }

    /**
     * Public method
     *
     * @param endFrameTimestamp end frame timestamp
     */
    public void setEndFrameTimestamp(long endFrameTimestamp) {
        mEndFrameTimestamp = endFrameTimestamp;
    }

    /**
     * -1 when unset; no start/end ordering is enforced here.
     */
    public int getEndFrameNumber() {
        return mEndFrameNumber;
    }

    /**
     * Public method
     *
     * @param endFrameNumber track end frame number
     */
    public void setEndFrameNumber(int endFrameNumber) {
        mEndFrameNumber = endFrameNumber;
    }

    /**
     * Child tracks from the "tracks" key; null when there are none. The getter and setter names
     * differ (getInnerTracks / setTracks).
     */
    public List<VideoTrack> getInnerTracks() {
        return mInnerTracks;
    }

    /**
     * Public method
     *
     * @param innerTracks sub tack list
     */
    public void setTracks(List<VideoTrack> innerTracks) {
        // Stores the list by reference; this shares the "tracks" key that VideoFaceGroup uses for
        // its own list.
        mInnerTracks = innerTracks;
    }

    /**
     * Null by default and when "frames" is absent; returned without a copy.
     */
    public List<VideoFrame> getFrames() {
        return mFrames;
    }

    /**
     * Public method
     *
     * @param frames frame list
     */
    public void setFrames(List<VideoFrame> frames) {
        mFrames = frames;
    }
}
