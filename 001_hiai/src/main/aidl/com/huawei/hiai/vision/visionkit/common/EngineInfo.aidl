package com.huawei.hiai.vision.visionkit.common;

parcelable EngineInfo;
