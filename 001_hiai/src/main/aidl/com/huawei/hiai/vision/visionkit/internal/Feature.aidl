package com.huawei.hiai.vision.visionkit.internal;

parcelable Feature;
