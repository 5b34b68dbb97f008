/*
 * Face detection result filled by Gson from the keys id, faceRect and confidence, with an in-place
 * rescale of the box.
 */
package com.huawei.hiai.vision.visionkit.face;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

/**
 * 人脸检测结果：人脸框及其置信度
 */
public class Face {
    @SerializedName("id")
    private int mId;

    @SerializedName("faceRect")
    private Rect mFaceRect;

    @SerializedName("confidence")
    private float mConfidence;

    /**
     * 获取人脸框
     *
     * @return 人脸框
     */
    public Rect getFaceRect() {
        return mFaceRect;
    }

    /**
     * 把人脸框坐标乘以缩放倍数
     *
     * @param scale 缩放倍数
     */
    public void doScale(float scale) {
        if (mFaceRect != null) {
            // Each edge is multiplied and truncated toward zero: left 7 at scale 1.5 gives 10.5,
            // stored as 10; a missing box is left alone.
            mFaceRect.set((int) (mFaceRect.left * scale), (int) (mFaceRect.top * scale),
                    (int) (mFaceRect.right * scale), (int) (mFaceRect.bottom * scale));
        }
    }
}
