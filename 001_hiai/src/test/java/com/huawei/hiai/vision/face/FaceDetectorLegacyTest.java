package com.huawei.hiai.vision.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.Frame;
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
        assertEquals("stand-in 900000000", mDetector.getVersionInfo());
        VisionBase.destroy();
        assertEquals(List.of("connect", "disconnect"), mEvents);
    }

    @Test
    public void detectsThroughTheLegacyService() {
        List<Face> faces = new ArrayList<>();
        VisionImage image = VisionImage.fromBitmap(FaceDetectorTest.picture(400, 300, FACE));
        assertEquals(0, mDetector.detect(image, faces, null));
        assertEquals(FACE, faces.get(0).getFaceRect());
        List<List<Face>> delivered = new ArrayList<>();
        assertEquals(0, mDetector.detect(image, null, new VisionCallback<List<Face>>() {
            @Override
            public void onResult(List<Face> result) {
                delivered.add(result);
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onProcessing(float progress) {
            }
        }));
        assertEquals(FACE, delivered.get(0).get(0).getFaceRect());
    }

    @Test
    public void scalesAResizedFrameBack() throws Exception {
        // The frame's long side is over 2560, so it is sent at 2560/3200 = 0.8 and scaled back.
        Rect face = new Rect(1000, 500, 2000, 1500);
        Frame frame = new Frame();
        frame.setBitmap(FaceDetectorTest.picture(3200, 2400, face));
        JSONObject result = mDetector.detect(frame, null);
        assertEquals(0, result.getInt("resultCode"));
        assertEquals(face, mDetector.convertResult(result).get(0).getFaceRect());
    }
}
