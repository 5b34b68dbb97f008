package com.huawei.hiai.vision.visionkit.image.entity;

/**
 * 地标识别参数，以JSON形式传给视觉服务；存量服务的地标识别必须设置
 */
public class PlaceLandMarkConfiguration extends BasicConfiguration {
}
