package com.huawei.hiai.vision.visionkit;

import com.huawei.hiai.vision.visionkit.internal.ErrorResult;

interface IVisionCallback {
    void onDetectedError(in ErrorResult errorResult);
}
