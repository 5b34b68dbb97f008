/*
 * Stand-in of the engine app's vision engine binder (IHiAIVisionEngine), one per API id, for
 * Robolectric runs: it hands each run to the area that answers that API id.
 */
package com.huawei.hiai.stub;

import android.os.Bundle;

import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.IHiAIVisionEngine;

/**
 * The vision engine of one API id.
 */
public class StubVisionEngine extends IHiAIVisionEngine.Stub {
    /** The engine's version, in its ability. */
    static final int ENGINE_VERSION = 1;

    /** The largest side the engine takes; larger images are scaled down by the SDK. */
    static final int MAX_SIDE = 1280;

    private final int mApiId;

    StubVisionEngine(int apiId) {
        mApiId = apiId;
    }

    @Override
    public int prepare() {
        return 0;
    }

    @Override
    public Bundle getAbility() {
        return ability(mApiId);
    }

    @Override
    public int release() {
        return 0;
    }

    @Override
    public void run(Bundle input, IHiAIVisionCallback callback) {
        run(mApiId, input, callback);
    }

    @Override
    public Bundle process(Bundle input) {
        for (Answers area : Answers.ALL) {
            Bundle answer = area.process(mApiId, input);
            if (answer != null) {
                return answer;
            }
        }
        return new Bundle();
    }

    static Bundle ability(int apiId) {
        for (Answers area : Answers.ALL) {
            Bundle ability = area.ability(apiId);
            if (ability != null) {
                return ability;
            }
        }
        Bundle ability = new Bundle();
        ability.putInt("engine_version", ENGINE_VERSION);
        ability.putInt("max_width", MAX_SIDE);
        ability.putInt("max_height", MAX_SIDE);
        return ability;
    }

    static void run(int apiId, Bundle input, IHiAIVisionCallback callback) {
        Async.run(() -> {
            for (Answers area : Answers.ALL) {
                if (area.run(apiId, input, callback)) {
                    return;
                }
            }
            callback.onError(601);
        });
    }
}
