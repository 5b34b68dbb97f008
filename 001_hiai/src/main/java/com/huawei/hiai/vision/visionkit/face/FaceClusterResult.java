/*
 * Gson-filled pair of faceId and groupId from the clustering output, read-only once parsed.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.google.gson.annotations.SerializedName;

/**
 * 人脸聚类结果：人脸id及其所属分组id
 */
public class FaceClusterResult {
    @SerializedName("faceId")
    private String mFaceId;

    /**
     * A missing groupId key leaves 0.
     */
    @SerializedName("groupId")
    private int mGroupId;

    /**
     * 获取人脸id
     *
     * @return 人脸id
     */
    public String getFaceId() {
        return mFaceId;
    }

    /**
     * 获取分组id
     *
     * @return 分组id
     */
    public int getGroupId() {
        return mGroupId;
    }
}
