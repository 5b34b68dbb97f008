package com.huawei.hiai.vision.visionkit.image.entity;

/**
 * 模型参数的基类，以JSON形式传给视觉服务
 */
public class Configuration {
}
