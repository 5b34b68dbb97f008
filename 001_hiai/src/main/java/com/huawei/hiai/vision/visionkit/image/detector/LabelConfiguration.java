/*
 * Label detection parameters that Gson serializes as a detectTypes array. A new instance already
 * holds the label type, and setDetectTypes replaces the whole list rather than adding to it.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签识别参数，以JSON形式传给视觉服务；第一个检测类型决定加载的引擎
 */
public class LabelConfiguration {
    /**
     * 图像标签识别的检测类型
     */
    private static final int DETECT_TYPE_LABEL = 131073;

    @SerializedName("detectTypes")
    private List<Integer> mDetectTypes = new ArrayList<>();

    /**
     * 构造函数，默认检测类型为图像标签识别
     */
    public LabelConfiguration() {
        // The default list holds only 131073, so it serializes as [131073].
        mDetectTypes.add(DETECT_TYPE_LABEL);
    }

    /**
     * 获取检测类型列表
     *
     * @return 检测类型列表
     */
    public List<Integer> getDetectTypes() {
        return mDetectTypes;
    }

    /**
     * 设置检测类型列表：131073为图像标签，131091为物体检测，327692为视频主题
     *
     * @param detectTypes 检测类型列表
     */
    public void setDetectTypes(List<Integer> detectTypes) {
        this.mDetectTypes = detectTypes;
    }
}
