package com.huawei.hiai.vision.common;

import com.huawei.hiai.vision.common.IHiAIVisionCallback;

interface IHiAIVisionEngine {
    int prepare();

    Bundle getAbility();

    int release();

    void run(in Bundle input, IHiAIVisionCallback callback);

    Bundle process(in Bundle input);
}
