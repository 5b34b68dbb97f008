package com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel;

import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;

/**
 * 视频美学分析中一帧的美学分数，字段与AestheticsScore相同
 */
public class AestheticsScorePlus extends AestheticsScore {
}
