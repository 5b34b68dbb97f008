/*
 * List of capability names to run on one image, serialized by Gson as taskList. It starts empty,
 * and setTaskList stores the caller's list without copying, so later edits to that list change
 * what gets serialized.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 多能力检测参数：要在同一图像上运行的能力，以JSON形式传给视觉服务
 */
public class MultiDetectConfiguration {
    @SerializedName("taskList")
    private List<String> mTaskList = new ArrayList<>();

    /**
     * 获取能力列表
     *
     * @return 能力列表
     */
    public List<String> getTaskList() {
        return mTaskList;
    }

    /**
     * 设置能力列表，可选"label"、"faces"、"common_text"、"aestheticsScore"
     *
     * @param taskList 能力列表
     */
    public void setTaskList(List<String> taskList) {
        this.mTaskList = taskList;
    }
}
