package com.huawei.hiai.vision.visionkit;

import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.internal.MemoryShare;

interface IHwVisionService {
    int loadEngine(int engineType);

    boolean startEngine(int engineType);

    boolean stopEngine(int engineType);

    EngineInfo getEngineInfo(int engineType);

    AnnotateResult visionDetectImage(in Bitmap bitmap, in Feature feature, IVisionCallback callback);

    AnnotateResult visionDetectFaces(in Bitmap bitmap, in Feature feature, IVisionCallback callback);

    AnnotateResult visionCompareFace(in Bitmap first, in Bitmap second, in Feature feature, IVisionCallback callback);

    AnnotateResult visionClusterFaces(in List<MemoryShare> faces, in Feature feature, IVisionCallback callback);

    AnnotateResult visionDetectTexts(in Bitmap bitmap, in Feature feature, IVisionCallback callback);

    AnnotateResult visionDetectBarcode(in Bitmap bitmap, in Feature feature, IVisionCallback callback);

    AnnotateResult visionMultiDetect(in Bitmap bitmap, in Feature feature, IVisionCallback callback);

    AnnotateResult visionDetectVideo(String path, in Feature feature, IVisionCallback callback);

    AnnotateResult visionDetectVideoScore(String path, in Feature feature, IVisionCallback callback);

    AnnotateResult visionGetVideoCover(in String[] paths, in Feature feature, IVisionCallback callback);

    boolean visionStopDetectVideo(in String[] paths, in Feature feature);
}
