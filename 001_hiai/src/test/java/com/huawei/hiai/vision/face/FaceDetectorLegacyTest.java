/*
 * Tests FaceDetector against the engine installed at the legacy version code. Before each test the
 * engine is installed, init is called with a callback recording connect and disconnect events, the
 * main looper is idled so connect has fired, and only then is the detector built. The tests check
 * that lifecycle, detection through both the list and the callback forms of the call, and how the
 * deprecated Frame call scales a large frame's result back.
 */
package com.huawei.hiai.vision.face;

import static com.huawei.hiai.vision.VisionTests.SKIN;
import static com.huawei.hiai.vision.VisionTests.frame;
import static com.huawei.hiai.vision.VisionTests.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.VisionTests.Delivered;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.face.Face;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Face detection on the older engine, which has only the legacy vision service.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectorLegacyTest {
    /**
     * This engine returns the drawn box exactly, so tests compare it with assertEquals and no
     * slack.
     */
    private static final Rect FACE = new Rect(100, 50, 200, 180);

    private final List<String> mEvents = new ArrayList<>();

    private FaceDetector mDetector;

    @Before
    public void connect() {
        EngineApp.install(EngineApp.LEGACY_VERSION_CODE);
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(VisionBase.init(context, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
                mEvents.add("connect");
            }

            @Override
            public void onServiceDisconnect() {
                mEvents.add("disconnect");
            }
        }));
        ShadowLooper.idleMainLooper();
        mDetector = new FaceDetector(context);
    }

    @Test
    public void connectsToTheLegacyServiceAndDisconnects() {
        assertEquals(List.of("connect"), mEvents);
        // The detector's version info comes from the connected legacy engine.
        assertEquals("stand-in 900000000", mDetector.getVersionInfo());
        VisionBase.destroy();
        assertEquals(List.of("connect", "disconnect"), mEvents);
    }

    @Test
    public void detectsThroughTheLegacyService() {
        List<Face> faces = new ArrayList<>();
        VisionImage image = VisionImage.fromBitmap(picture(400, 300, SKIN, FACE));
        assertEquals(0, mDetector.detect(image, faces, null));
        assertEquals(FACE, faces.get(0).getFaceRect());
        Delivered<List<Face>> delivered = new Delivered<>();
        // On this engine the callback form returns 0 and the result is already delivered when the
        // call returns, so getNow reads it without waiting.
        assertEquals(0, mDetector.detect(image, null, delivered));
        assertEquals(FACE, delivered.getNow(null).get(0).getFaceRect());
    }

    @Test
    public void scalesAResizedFrameBack() throws Exception {
        // The frame's long side is over 2560, so it is sent at 2560/3200 = 0.8 and scaled back.
        Rect face = new Rect(1000, 500, 2000, 1500);
        // Sent at 0.8, the 3200x2400 frame becomes 2560x1920 and the face (1000,500,2000,1500)
        // becomes (800,400,1600,1200); convertResult must return the original box exactly.
        JSONObject result = mDetector.detect(frame(picture(3200, 2400, SKIN, face)), null);
        assertEquals(0, result.getInt("resultCode"));
        assertEquals(face, mDetector.convertResult(result).get(0).getFaceRect());
    }
}
