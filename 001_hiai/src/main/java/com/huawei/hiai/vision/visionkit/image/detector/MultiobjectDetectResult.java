/*
 * Collects detected objects, in insertion order, into one list that the getter returns directly,
 * so callers see later additions and can change the list.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import java.util.ArrayList;
import java.util.List;

/**
 * 多物体检测结果：检测到的物体列表
 */
public class MultiobjectDetectResult {
    private List<VisionObject> mVisionObjects = new ArrayList<>();

    /**
     * 添加一个物体
     *
     * @param visionObject 物体
     */
    public void addVisionObject(VisionObject visionObject) {
        mVisionObjects.add(visionObject);
    }

    /**
     * 添加多个物体
     *
     * @param visionObjects 物体列表
     */
    public void addVisionObjects(List<VisionObject> visionObjects) {
        // addAll throws NullPointerException on a null list; null elements inside the list are
        // kept.
        mVisionObjects.addAll(visionObjects);
    }

    /**
     * 获取物体列表
     *
     * @return 物体列表
     */
    public List<VisionObject> getVisionObjects() {
        return mVisionObjects;
    }
}
