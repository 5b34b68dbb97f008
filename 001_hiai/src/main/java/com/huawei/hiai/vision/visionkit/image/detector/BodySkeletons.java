/*
 * Pairs a body id with the list of keypoint coordinates of its skeleton, using JSON names from the
 * SerializedName keys. The list is stored and returned by reference, so changes made by the caller
 * show through.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 人体骨骼结构类
 */
public class BodySkeletons {
    @SerializedName("id")
    private int mId;

    @SerializedName("skeletons")
    private List<Point> mSkeletons;

    /**
     * 构造函数
     */
    public BodySkeletons(int id, List<Point> position) {
        this.mId = id;
        this.mSkeletons = position;
    }

    /**
     * 获取人体骨骼id
     *
     * @return int 返回骨骼id
     */
    public int getId() {
        return mId;
    }

    /**
     * 设置骨骼id
     *
     * @param id 骨骼id
     */
    public void setId(int id) {
        this.mId = id;
    }

    /**
     * 获取骨骼全部关键点坐标集合
     *
     * @return LIST<Point> 骨骼全部关键点位置
     */
    public List<Point> getPosition() {
        // This getter reads the field whose JSON key is "skeletons", even though it is named
        // getPosition.
        return mSkeletons;
    }

    /**
     * 设置骨骼全部关键点坐标集合
     *
     * @param position 骨骼全部关键点坐标
     */
    public void setPosition(List<Point> position) {
        this.mSkeletons = position;
    }
}
