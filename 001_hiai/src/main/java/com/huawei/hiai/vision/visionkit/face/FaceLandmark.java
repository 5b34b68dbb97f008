package com.huawei.hiai.vision.visionkit.face;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

/**
 * 人脸特征点结构描述类
 */
public class FaceLandmark {
    /**
     * 不支持属性值
     */
    public static final int NOT_DEFINED = -1;

    /**
     * 左侧眼部特征点
     */
    public static final int LEFT_EYE = 0;

    /**
     * 右侧眼部特征点
     */
    public static final int RIGHT_EYE = 1;

    /**
     * 鼻子特征点
     */
    public static final int NOSE_BASE = 2;

    /**
     * 嘴部左侧特征点
     */
    public static final int LEFT_MOUTH_CORNER = 3;

    /**
     * 嘴部右侧特征点
     */
    public static final int RIGHT_MOUTH_CORNER = 4;

    /**
     * 人脸特征点类型
     */
    @SerializedName("type")
    private int mType = NOT_DEFINED;

    /**
     * 人脸特征点位置信息
     */
    @SerializedName("position")
    private Point mPosition;

    /**
     * 人脸特征点位置信息
     */
    @SerializedName("positionF")
    private PointF mPositionF;

    /**
     * 获取人脸特征点类型
     *
     * @return int 输出人脸特征点类型
     */
    public int getType() {
        return mType;
    }

    /**
     * 设置人脸特征点类型
     *
     * @param type 输入人脸特征点类型
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * 获取人脸特征点位置信息
     *
     * @return Point 输出人脸特征点位置信息
     */
    public Point getPosition() {
        return mPosition;
    }

    /**
     * 设置人脸特征点位置信息
     *
     * @param position 输入人脸特征点位置信息
     */
    public void setPosition(Point position) {
        mPosition = position;
    }

    /**
     * 获取人脸特征点位置信息
     *
     * @return PointF 输出人脸特征点位置信息
     */
    public PointF getPositionF() {
        return mPositionF;
    }

    /**
     * 设置人脸特征点位置信息
     *
     * @param position 输入人脸特征点位置信息
     */
    public void setPositionF(PointF position) {
        mPositionF = position;
    }

    /**
     * 缩放处理
     *
     * @param scale 缩放比
     */
    public void doScale(float scale) {
        // Only the integer position is scaled; mPositionF is left as it was, so the two can
        // disagree after scaling.
        if (mPosition != null) {
            // The cast truncates toward zero: x 15 at scale 0.5 gives 7.5, stored as 7. Repeated
            // scaling compounds this loss.
            mPosition.x = (int) (mPosition.x * scale);
            mPosition.y = (int) (mPosition.y * scale);
        }
    }
}
