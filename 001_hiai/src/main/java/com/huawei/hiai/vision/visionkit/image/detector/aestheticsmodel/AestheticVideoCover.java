package com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel;

/**
 * 视频封面结果类
 */
public class AestheticVideoCover {
}
