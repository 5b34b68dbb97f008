package com.huawei.hiai.vision.common;

interface IHiAIVisionCallback {
    void onResult(in Bundle result);

    void onError(int errorCode);

    void onInfo(in Bundle info);
}
