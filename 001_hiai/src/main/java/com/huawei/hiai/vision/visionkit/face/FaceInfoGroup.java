/*
 * Holds one cluster of faces: an integer group id, which may be one of the two sentinel constants,
 * and the list of FaceInfo entries in that cluster. The list is stored by reference, not copied,
 * so the caller and this object share it. release() frees each entry and then empties that shared
 * list.
 */
package com.huawei.hiai.vision.visionkit.face;

import java.io.Serializable;
import java.util.List;

/**
 * 人脸信息分组信息
 */
public class FaceInfoGroup implements Serializable {
    /**
     * 未聚类
     */
    public static final int UNCLUSTERED_GROUP = -1;

    /**
     * 无效分组索引
     */
    public static final int INVALID_GROUP = -2;

    // 分组id
    private int mGroupId;

    // 分组内所有人脸
    private List<FaceInfo> mFaceInfos;

    /**
     * 设置分组id
     *
     * @param groupId 输入分组id
     */
    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    /**
     * 获取分组id
     *
     * @return int 返回分组id
     */
    public int getGroupId() {
        return mGroupId;
    }

    /**
     * 设置分组内人脸信息
     *
     * @param faceInfos 人脸信息列表
     */
    public void setFaceInfos(List<FaceInfo> faceInfos) {
        mFaceInfos = faceInfos;
    }

    /**
     * 获取分组内人脸信息个数
     *
     * @return int 返回分组内人脸信息个数
     */
    public int getFaceInfoSize() {
        // A list that was never set counts as zero faces, so callers can size a group without a
        // null check.
        return mFaceInfos != null ? mFaceInfos.size() : 0;
    }

    /**
     * 获取分组内人脸信息
     *
     * @return List<FaceInfo> 返回人脸分组信息
     */
    public List<FaceInfo> getFaceInfos() {
        return mFaceInfos;
    }

    /**
     * 清除分组内人脸信息
     */
    public void release() {
        if (mFaceInfos != null) {
            int size = mFaceInfos.size();
            for (int index = 0; index < size; index++) {
                // Each entry releases its own resources before the list is cleared, so no released
                // entry stays reachable through this group.
                mFaceInfos.get(index).release();
            }
            mFaceInfos.clear();
        }
    }
}
