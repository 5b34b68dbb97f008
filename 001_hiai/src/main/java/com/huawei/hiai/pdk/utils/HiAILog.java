package com.huawei.hiai.pdk.utils;

import com.huawei.hiai.vision.visionkit.common.CVLog;

/**
 * The PDK's log, with CVLog's levels and filtering.
 */
public abstract class HiAILog extends CVLog {
}
