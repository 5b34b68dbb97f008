package com.huawei.hiai.vision.visionkit.image.entity;

/**
 * 检测参数的基类，以JSON形式传给视觉服务
 */
public class BasicConfiguration {
}
