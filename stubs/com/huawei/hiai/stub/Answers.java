/*
 * Part of the stand-in engine app for Robolectric runs: one area's answers (face, text, image,
 * aesthetics and video, barcode). The vision services ask every area in turn; an area answers
 * only the calls of its own detectors and leaves the others to the next.
 */
package com.huawei.hiai.stub;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.internal.MemoryShare;

import java.util.Arrays;
import java.util.List;

/**
 * The answers of one area of the stand-in vision engine.
 */
interface Answers {
    /** Every area, asked in this order. */
    List<Answers> ALL = Arrays.asList(new FaceAnswers(), new TextAnswers(), new ImageAnswers(), new SegmentationAnswers(),
            new AestheticsAnswers(), new BarcodeAnswers());

    /**
     * The engine's ability for an API id of this area.
     *
     * @return the ability, or null when the id is not this area's
     */
    default Bundle ability(int apiId) {
        return null;
    }

    /**
     * Answers a run of the plugin engine of an API id (called on a thread of its own).
     *
     * @return false when the id is not this area's
     */
    default boolean run(int apiId, Bundle input, IHiAIVisionCallback callback) throws RemoteException {
        return false;
    }

    /**
     * Answers the plugin engine's process call.
     *
     * @return the answer, or null when the id is not this area's
     */
    default Bundle process(int apiId, Bundle input) {
        return null;
    }

    /**
     * Answers a call of the legacy vision service.
     *
     * @return the answer, or null when the call is not this area's
     */
    default AnnotateResult detect(LegacyCall call) {
        return null;
    }

    /**
     * A call of the legacy vision service: its method and arguments.
     */
    final class LegacyCall {
        final String method;

        final Feature feature;

        final Bitmap bitmap;

        final Bitmap second;

        final List<MemoryShare> memories;

        final String[] paths;

        LegacyCall(String method, Feature feature, Bitmap bitmap, Bitmap second, List<MemoryShare> memories,
                String... paths) {
            this.method = method;
            this.feature = feature;
            this.bitmap = bitmap;
            this.second = second;
            this.memories = memories;
            this.paths = paths;
        }

        /** The first detect type of the feature. */
        int type() {
            return feature.getDetectTypes().isEmpty() ? 0 : feature.getDetectTypes().get(0);
        }
    }
}
