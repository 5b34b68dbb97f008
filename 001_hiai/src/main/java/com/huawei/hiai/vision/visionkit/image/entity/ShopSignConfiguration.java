package com.huawei.hiai.vision.visionkit.image.entity;

/**
 * 店铺招牌识别参数，以JSON形式传给视觉服务；识别前必须设置
 */
public class ShopSignConfiguration extends BasicConfiguration {
}
