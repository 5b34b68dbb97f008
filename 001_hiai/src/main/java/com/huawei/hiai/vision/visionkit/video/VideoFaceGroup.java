package com.huawei.hiai.vision.visionkit.video;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class is suitable for face recognition
 *<p>
 * This class is suitable for face recognition when performing face clustering, return face cluster id and trace id list
 */
public class VideoFaceGroup {
    // face cluster id
    @SerializedName("groupId")
    private int mGroupId;

    // tracks in the same face group
    @SerializedName("tracks")
    private List<VideoTrack> mTracks;

    /**
     * Gson fills this from "groupId"; without that key it stays 0, so 0 cannot be told apart from
     * a missing id.
     */
    public int getGroupId() {
        return mGroupId;
    }

    /**
     * Public method
     *
     * @param groupId face cluster id
     */
    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    /**
     * Returns the stored list itself, not a copy, and it is null unless set or present in the
     * parsed data.
     */
    public List<VideoTrack> getTracks() {
        return mTracks;
    }

    /**
     * Public method
     *
     * @param tracks tracks in the same face group
     */
    public void setTracks(List<VideoTrack> tracks) {
        // Keeps the caller's list by reference, so later changes to that list show through
        // getTracks.
        mTracks = tracks;
    }
}
