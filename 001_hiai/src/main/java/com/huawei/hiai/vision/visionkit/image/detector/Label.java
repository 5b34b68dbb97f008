/*
 * Holds one image labelling result that Gson fills from the service JSON through the serialized
 * names: a category with its probability, the boxes of detected objects, and a list of label
 * entries. Setters and getters store and return the given array and list themselves, with no copy,
 * so a change made through either side shows in the other.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 图像标签识别结果：图像类别及其置信度、物体框和标签内容
 */
public class Label {
    @SerializedName("category")
    private int mCategory;

    @SerializedName("categoryProbability")
    private float mCategoryProbability;

    /**
     * Stays null when it is neither set nor present in the JSON, so callers must check it before
     * iterating.
     */
    @SerializedName("objectRects")
    private Rect[] mObjectRects;

    /**
     * Also null when absent; each entry is one label id with its probability.
     */
    @SerializedName("labelContent")
    private List<LabelContent> mLabelContent;

    /**
     * 获取图像类别
     *
     * @return 图像类别
     */
    public int getCategory() {
        return mCategory;
    }

    /**
     * 设置图像类别
     *
     * @param category 图像类别
     */
    public void setCategory(int category) {
        this.mCategory = category;
    }

    /**
     * 获取图像类别的置信度
     *
     * @return 置信度
     */
    public float getCategoryProbability() {
        return mCategoryProbability;
    }

    /**
     * 设置图像类别的置信度
     *
     * @param categoryProbability 置信度
     */
    public void setCategoryProbability(float categoryProbability) {
        this.mCategoryProbability = categoryProbability;
    }

    /**
     * 获取物体框
     *
     * @return 物体框
     */
    public Rect[] getObjectRects() {
        return mObjectRects;
    }

    /**
     * 设置物体框
     *
     * @param objectRects 物体框
     */
    public void setObjectRects(Rect[] objectRects) {
        this.mObjectRects = objectRects;
    }

    /**
     * 获取标签内容
     *
     * @return 标签内容
     */
    public List<LabelContent> getLabelContent() {
        return mLabelContent;
    }

    /**
     * 设置标签内容
     *
     * @param labelContent 标签内容
     */
    public void setLabelContent(List<LabelContent> labelContent) {
        this.mLabelContent = labelContent;
    }
}
