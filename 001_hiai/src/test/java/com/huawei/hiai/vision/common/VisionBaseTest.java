/*
 * Tests VisionBase's connection lifecycle and checks shared by detectors, using FaceDetector as
 * the detector. Tests that need the engine install it at the plugin version code, call init with a
 * callback that records events into a list, and idle the main looper so the connect callback has
 * run before asserting. Other tests cover the answers when no engine is installed, NV21 decoding
 * in VisionImage, a frame whose file cannot be read and a null context.
 */
package com.huawei.hiai.vision.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.huawei.hiai.common.AIRuntimeException;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.face.FaceDetector;
import com.huawei.hiai.vision.visionkit.common.Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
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

    /**
     * Events are kept in call order, so assertions check order as well as presence.
     */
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
        // The connect callback arrives through the main looper; without idling it, the event list
        // would still be empty.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("connect"), mEvents);
        assertEquals("stand-in 1000000000", new FaceDetector(mContext).getVersionInfo());
        // The disconnect event is recorded by the time destroy returns, with no further looper
        // idling.
        VisionBase.destroy();
        assertEquals(List.of("connect", "disconnect"), mEvents);
    }

    @Test
    public void preparesChecksAndLoadsThePlugin() throws Exception {
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
        VisionBase.init(mContext, mCallback);
        ShadowLooper.idleMainLooper();
        FaceDetector detector = new FaceDetector(mContext);
        // After connecting, availability is 0.
        assertEquals(0, detector.getAvailability());
        CompletableFuture<Integer> loaded = new CompletableFuture<>();
        // loadPlugin reports through a binder stub; the future lets the test wait up to 5 seconds
        // for the result code.
        detector.loadPlugin(new ILoadPluginCallback.Stub() {
            @Override
            public void onResult(int resultCode) {
                loaded.complete(resultCode);
            }
        });
        assertEquals(0, (int) loaded.get(5, TimeUnit.SECONDS));
        // Once the plugin is loaded, prepare and release both return 0.
        assertEquals(0, detector.prepare());
        assertEquals(0, detector.release());
    }

    @Test
    public void answersNotConnectedWithoutTheEngine() throws Exception {
        // Without the engine app, init falls back to the legacy service, which cannot be bound.
        VisionBase.init(mContext, mCallback);
        FaceDetector detector = new FaceDetector(mContext);
        // With no engine installed, prepare returns 521, and the loadPlugin callback receives the
        // same code.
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

    @Test
    public void decodesAnNv21BufferInItsColoursOnEachCall() {
        // A red 2x2 frame: four Y bytes, then the block's chroma pair, V before U.
        byte[] nv21 = {82, 82, 82, 82, (byte) 240, 90};
        // In a 2x2 frame the single chroma pair covers all four pixels, so pixel (1,1) must decode
        // to red within 2 per channel.
        VisionImageMetadata metadata = new VisionImageMetadata.Builder().setWidth(2).setHeight(2)
                .setFormat(VisionImageMetadata.IMAGE_FORMAT_NV21).build();
        VisionImage image = VisionImage.fromByteBuffer(ByteBuffer.wrap(nv21), metadata);
        // Decoding twice must give red both times, and the buffer still has all 6 bytes remaining
        // afterwards, so getBitmap must not move the buffer's position.
        for (int call = 0; call < 2; call++) {
            int pixel = image.getBitmap().getPixel(1, 1);
            assertEquals(255, Color.red(pixel), 2);
            assertEquals(0, Color.green(pixel), 2);
            assertEquals(0, Color.blue(pixel), 2);
        }
        assertEquals(nv21.length, image.getByteBuffer().remaining());
    }

    @Test
    public void refusesAFrameWhoseFileCannotBeRead() {
        Frame frame = new Frame();
        frame.setFilePath(mContext.getCacheDir() + "/missing.jpg");
        // A frame whose path names no existing file is refused by checkFrameLP with 201.
        assertEquals(201, new FaceDetector(mContext).checkFrameLP(frame));
    }

    /**
     * init throws AIRuntimeException on a null context rather than returning false.
     */
    @Test(expected = AIRuntimeException.class)
    public void refusesANullContext() {
        VisionBase.init(null, mCallback);
    }
}
