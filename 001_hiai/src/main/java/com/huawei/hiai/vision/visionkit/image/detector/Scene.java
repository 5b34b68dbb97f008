package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;

/**
 * 场景识别结果：场景类型
 */
public class Scene {
    /**
     * Any int is accepted by the constructor and the setter. The type is never checked.
     */
    @SerializedName("type")
    private int mType;

    /**
     * 构造函数
     *
     * @param type 场景类型
     */
    public Scene(int type) {
        this.mType = type;
    }

    /**
     * 获取场景类型
     *
     * @return 场景类型
     */
    public int getType() {
        return mType;
    }

    /**
     * 设置场景类型
     *
     * @param type 场景类型
     */
    public void setType(int type) {
        this.mType = type;
    }
}
