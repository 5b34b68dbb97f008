/*
 * Holds the face groups for clustering, with a validity test and a reset that swaps in a new empty
 * list.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸聚类参数：待聚类的人脸分组。已聚类的分组保留其分组id，新人脸放在分组id为
 * {@link FaceInfoGroup#UNCLUSTERED_GROUP}的分组中。
 * 分组经共享内存传给引擎，参数JSON中不带分组。
 */
public class FaceClusterConfiguration {
    /**
     * Starts as an empty list so getGroups and isValid work before setGroups; setGroups(null)
     * makes isValid return false.
     */
    @SerializedName("groups")
    private List<FaceInfoGroup> mGroups = new ArrayList<>(0);

    /**
     * 设置人脸分组
     *
     * @param groups 人脸分组
     */
    public void setGroups(List<FaceInfoGroup> groups) {
        mGroups = groups;
    }

    /**
     * 获取人脸分组
     *
     * @return List<FaceInfoGroup> 人脸分组
     */
    public List<FaceInfoGroup> getGroups() {
        return mGroups;
    }

    /**
     * 参数是否有效：至少有一个分组
     *
     * @return 是否有效
     */
    public boolean isValid() {
        return mGroups != null && !mGroups.isEmpty();
    }

    /**
     * 清除分组（分组写入共享内存后调用）
     */
    public void clearGroups() {
        mGroups = new ArrayList<>(0);
    }
}
