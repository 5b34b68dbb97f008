package com.huawei.hiai.vision.visionkit.internal;

parcelable ErrorResult;
