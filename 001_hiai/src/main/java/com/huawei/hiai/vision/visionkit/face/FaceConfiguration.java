package com.huawei.hiai.vision.visionkit.face;

/**
 * 人脸检测参数，以JSON形式传给引擎
 */
public class FaceConfiguration {
}
