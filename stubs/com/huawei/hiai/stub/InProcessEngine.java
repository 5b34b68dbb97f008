/*
 * Stand-in of the engine app's in-process vision engine, for Robolectric runs: the plain class
 * that the SDK loads by name from the plugin and calls through reflection (process mode 0). It
 * answers as the binder engine of the same API id does.
 */
package com.huawei.hiai.stub;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.hiai.vision.common.IHiAIVisionCallback;

/**
 * The in-process twin of {@link StubVisionEngine}.
 */
public class InProcessEngine {
    /** The API id whose class name the plugin service gave last; the next engine serves it. */
    static volatile int sNextApiId;

    private final int mApiId = sNextApiId;

    private IBinder mHealth;

    public int init(IBinder health, Context context) {
        mHealth = health;
        return health != null && context != null ? 0 : 201;
    }

    public int prepare() {
        return mHealth != null ? 0 : 201;
    }

    public Bundle getAbility() {
        return StubVisionEngine.ability(mApiId);
    }

    public int release() {
        return 0;
    }

    public void run(Bundle input, Object callback) {
        StubVisionEngine.run(mApiId, input, (IHiAIVisionCallback) callback);
    }
}
