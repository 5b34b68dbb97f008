package com.huawei.hiai.vision.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.hiai.common.AIRuntimeException;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.face.FaceDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Connecting to the engine with the plugin service.
 */
@RunWith(RobolectricTestRunner.class)
public class VisionBaseTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private final List<String> mEvents = new ArrayList<>();

    private final ConnectionCallback mCallback = new ConnectionCallback() {
        @Override
        public void onServiceConnect() {
            mEvents.add("connect");
        }

        @Override
        public void onServiceDisconnect() {
            mEvents.add("disconnect");
        }
    };

    @Test
    public void connectsToThePluginServiceAndDisconnects() {
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
        assertTrue(VisionBase.init(mContext, mCallback));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("connect"), mEvents);
        assertEquals("stand-in 1000000000", new FaceDetector(mContext).getVersionInfo());
        VisionBase.destroy();
        assertEquals(List.of("connect", "disconnect"), mEvents);
    }

    @Test
    public void preparesChecksAndLoadsThePlugin() throws Exception {
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
        VisionBase.init(mContext, mCallback);
        ShadowLooper.idleMainLooper();
        FaceDetector detector = new FaceDetector(mContext);
        assertEquals(0, detector.getAvailability());
        CompletableFuture<Integer> loaded = new CompletableFuture<>();
        detector.loadPlugin(new ILoadPluginCallback.Stub() {
            @Override
            public void onResult(int resultCode) {
                loaded.complete(resultCode);
            }
        });
        assertEquals(0, (int) loaded.get(5, TimeUnit.SECONDS));
        assertEquals(0, detector.prepare());
        assertEquals(0, detector.release());
    }

    @Test
    public void answersNotConnectedWithoutTheEngine() throws Exception {
        // Without the engine app, init falls back to the legacy service, which cannot be bound.
        VisionBase.init(mContext, mCallback);
        FaceDetector detector = new FaceDetector(mContext);
        assertEquals(521, detector.prepare());
        CompletableFuture<Integer> loaded = new CompletableFuture<>();
        detector.loadPlugin(new ILoadPluginCallback.Stub() {
            @Override
            public void onResult(int resultCode) {
                loaded.complete(resultCode);
            }
        });
        assertEquals(521, (int) loaded.get(5, TimeUnit.SECONDS));
    }

    @Test(expected = AIRuntimeException.class)
    public void refusesANullContext() {
        VisionBase.init(null, mCallback);
    }
}
