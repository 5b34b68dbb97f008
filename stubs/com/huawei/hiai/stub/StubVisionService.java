/*
 * Stand-in of the engine app's legacy vision service (IHwVisionService), for Robolectric runs: it
 * loads only the engines whose calls it answers, and hands each detect call to the area that
 * answers its detect type.
 */
package com.huawei.hiai.stub;

import android.graphics.Bitmap;

import com.huawei.hiai.stub.Answers.LegacyCall;
import com.huawei.hiai.vision.visionkit.IHwVisionService;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.internal.MemoryShare;

import java.util.Arrays;
import java.util.List;

/**
 * The legacy vision service.
 */
public class StubVisionService extends IHwVisionService.Stub {
    /** The engine types that this engine has: those whose legacy calls its areas answer. */
    private static final List<Integer> ENGINES = Arrays.asList(
            65537, 65538, 65539, 65541, 65542, 131087, 131089, 131090, // face
            196609, 196610, 196611, 196612, 196614, // text and table
            131073, 131075, 131081, 131091, 131097, 131098, 327692, // image
            131082, 131086, 131088, 131099, 131102, // documents, segmentation and pose
            131074, 131092, 131093, 131094, 131095, 327690, // aesthetics and video
            262145); // barcode

    /** The code of an engine that the engine app does not have. */
    private static final int NO_ENGINE = 601;

    @Override
    public int loadEngine(int engineType) {
        return ENGINES.contains(engineType) ? 0 : NO_ENGINE;
    }

    @Override
    public boolean startEngine(int engineType) {
        return ENGINES.contains(engineType);
    }

    @Override
    public boolean stopEngine(int engineType) {
        return true;
    }

    @Override
    public EngineInfo getEngineInfo(int engineType) {
        EngineInfo info = new EngineInfo();
        info.setVersion(StubVisionEngine.ENGINE_VERSION);
        return info;
    }

    @Override
    public AnnotateResult visionDetectImage(Bitmap bitmap, Feature feature, IVisionCallback callback) {
        return answer(new LegacyCall("visionDetectImage", feature, bitmap, null, null));
    }

    @Override
    public AnnotateResult visionDetectFaces(Bitmap bitmap, Feature feature, IVisionCallback callback) {
        return answer(new LegacyCall("visionDetectFaces", feature, bitmap, null, null));
    }

    @Override
    public AnnotateResult visionCompareFace(Bitmap first, Bitmap second, Feature feature, IVisionCallback callback) {
        return answer(new LegacyCall("visionCompareFace", feature, first, second, null));
    }

    @Override
    public AnnotateResult visionClusterFaces(List<MemoryShare> faces, Feature feature, IVisionCallback callback) {
        return answer(new LegacyCall("visionClusterFaces", feature, null, null, faces));
    }

    @Override
    public AnnotateResult visionDetectTexts(Bitmap bitmap, Feature feature, IVisionCallback callback) {
        return answer(new LegacyCall("visionDetectTexts", feature, bitmap, null, null));
    }

    @Override
    public AnnotateResult visionDetectBarcode(Bitmap bitmap, Feature feature, IVisionCallback callback) {
        return answer(new LegacyCall("visionDetectBarcode", feature, bitmap, null, null));
    }

    @Override
    public AnnotateResult visionMultiDetect(Bitmap bitmap, Feature feature, IVisionCallback callback) {
        return answer(new LegacyCall("visionMultiDetect", feature, bitmap, null, null));
    }

    @Override
    public AnnotateResult visionDetectVideo(String path, Feature feature, IVisionCallback callback) {
        return answer(new LegacyCall("visionDetectVideo", feature, null, null, null, path));
    }

    @Override
    public AnnotateResult visionDetectVideoScore(String path, Feature feature, IVisionCallback callback) {
        return answer(new LegacyCall("visionDetectVideoScore", feature, null, null, null, path));
    }

    @Override
    public AnnotateResult visionGetVideoCover(String[] paths, Feature feature, IVisionCallback callback) {
        return answer(new LegacyCall("visionGetVideoCover", feature, null, null, null, paths));
    }

    @Override
    public boolean visionStopDetectVideo(String[] paths, Feature feature) {
        return answer(new LegacyCall("visionStopDetectVideo", feature, null, null, null, paths)) != null;
    }

    private static AnnotateResult answer(LegacyCall call) {
        for (Answers area : Answers.ALL) {
            AnnotateResult result = area.detect(call);
            if (result != null) {
                return result;
            }
        }
        return new AnnotateResult("{\"resultCode\":601}", null);
    }
}
