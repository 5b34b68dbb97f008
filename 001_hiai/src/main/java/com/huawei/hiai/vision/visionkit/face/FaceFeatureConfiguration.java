/*
 * Wraps the list of faces whose features are to be extracted.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸特征提取参数：要提取特征的人脸，以JSON形式传给引擎
 */
public class FaceFeatureConfiguration {
    /**
     * Defaults to an empty list; setFaces keeps the caller's list itself, so later edits to it
     * show up here.
     */
    @SerializedName("faces")
    private List<Face> mFaces = new ArrayList<>(0);

    /**
     * 获取人脸
     *
     * @return 人脸列表
     */
    public List<Face> getFaces() {
        return mFaces;
    }

    /**
     * 设置人脸
     *
     * @param faces 人脸列表，一般为人脸检测的结果
     */
    public void setFaces(List<Face> faces) {
        mFaces = faces;
    }
}
