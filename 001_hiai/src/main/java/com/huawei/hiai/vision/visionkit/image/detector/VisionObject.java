package com.huawei.hiai.vision.visionkit.image.detector;

import android.graphics.Rect;

/**
 * 检测到的一个物体：物体框及其类别
 */
public class VisionObject {
    /**
     * Holds the given Rect itself, so changing it elsewhere changes this object. Both fields are
     * set only by the constructor.
     */
    private Rect mRect;

    private int mId;

    /**
     * 构造函数
     *
     * @param rect 物体框
     * @param id 物体类别
     */
    public VisionObject(Rect rect, int id) {
        this.mRect = rect;
        this.mId = id;
    }

    /**
     * 获取物体框
     *
     * @return 物体框
     */
    public Rect getRect() {
        return mRect;
    }

    /**
     * 获取物体类别
     *
     * @return 物体类别
     */
    public int getId() {
        return mId;
    }
}
