/*
 * Saliency detection result that Gson fills from objectRects and objectMasks. The box array is
 * flat, so region i spans indices 4i to 4i+3; for example, the second region is elements 4 through
 * 7.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;

/**
 * 显著性检测结果：显著区域的框（每四个值为left、top、right、bottom）及其掩码
 */
public class SaliencyResult {
    /**
     * Null when absent from the JSON; the getters and setters share the array without copying.
     */
    @SerializedName("objectRects")
    private float[] mObjectRects;

    @SerializedName("objectMasks")
    private float[] mObjectMasks;

    /**
     * 获取显著区域的框
     *
     * @return 显著区域的框
     */
    public float[] getObjectRects() {
        return mObjectRects;
    }

    /**
     * 设置显著区域的框
     *
     * @param objectRects 显著区域的框
     */
    public void setObjectRects(float[] objectRects) {
        this.mObjectRects = objectRects;
    }

    /**
     * 获取显著区域的掩码
     *
     * @return 显著区域的掩码
     */
    public float[] getObjectMasks() {
        return mObjectMasks;
    }

    /**
     * 设置显著区域的掩码
     *
     * @param objectMasks 显著区域的掩码
     */
    public void setObjectMasks(float[] objectMasks) {
        this.mObjectMasks = objectMasks;
    }
}
