package com.huawei.hiai.vision.visionkit.image.sr;

/**
 * 文本图片超分辨率配置
 */
public class TxtImageSuperResolutionConfiguration {
}
