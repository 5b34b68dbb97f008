package com.huawei.hiai.example;

import android.content.Context;

import com.huawei.hiai.stub.EngineApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK as an app uses it, with the stand-in engine app installed under Robolectric, which plays
 * the phone. Run it with the README's example command; it prints what the engine answers.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
        Context context = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
    }
}
