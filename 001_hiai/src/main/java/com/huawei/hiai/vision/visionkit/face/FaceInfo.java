package com.huawei.hiai.vision.visionkit.face;

import java.io.Serializable;

/**
 * 参与聚类的一张人脸：人脸id及其特征值
 */
public class FaceInfo implements Serializable {
    /**
     * Kept fixed so serialized FaceInfo objects stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    // 人脸id，由应用指定
    private String mFaceId;

    // 人脸特征值
    private float[] mFeature;

    /**
     * 设置人脸id
     *
     * @param faceId 人脸id
     */
    public void setFaceId(String faceId) {
        mFaceId = faceId;
    }

    /**
     * 获取人脸id
     *
     * @return String 人脸id
     */
    public String getFaceId() {
        return mFaceId;
    }

    /**
     * 设置人脸特征值
     *
     * @param feature 特征值，一般取自人脸特征提取结果
     */
    public void setFeature(float[] feature) {
        mFeature = feature;
    }

    /**
     * 获取人脸特征值
     *
     * @return float[] 特征值
     */
    public float[] getFeature() {
        return mFeature;
    }

    /**
     * 释放特征值
     */
    public void release() {
        // Drops the feature array so it can be collected; getFeature returns null afterwards.
        mFeature = null;
    }
}
