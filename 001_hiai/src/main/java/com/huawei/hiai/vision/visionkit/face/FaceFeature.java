package com.huawei.hiai.vision.visionkit.face;

/**
 * 人脸特征结果
 */
public class FaceFeature {
}
