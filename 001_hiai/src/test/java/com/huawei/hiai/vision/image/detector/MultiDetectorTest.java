package com.huawei.hiai.vision.image.detector;

import static com.huawei.hiai.vision.image.detector.ImageDetectorTest.picture;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.MultiDetectConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * Several detections in one call on the older engine, each read back through its own detector.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiDetectorTest {
    @Test
    public void runsEachTaskAndConvertsItsResult() {
        EngineApp.install(EngineApp.LEGACY_VERSION_CODE);
        Context context = RuntimeEnvironment.getApplication();
        VisionBase.init(context, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
            }

            @Override
            public void onServiceDisconnect() {
            }
        });
        ShadowLooper.idleMainLooper();
        MultiDetector detector = new MultiDetector(context);
        Frame frame = new Frame();
        frame.setBitmap(picture(300, 200, Color.rgb(220, 150, 120), new Rect(50, 40, 150, 160)));
        assertEquals(201, detector.getResultCode(detector.detect(frame, null)));

        MultiDetectConfiguration config = new MultiDetectConfiguration();
        config.setTaskList(Arrays.asList("label", "faces"));
        detector.setMultiDetectConfiguration(config);
        JSONObject result = detector.detect(frame, null);
        Label label = detector.convertResult(result, "label");
        assertEquals(0, label.getCategory());
        assertEquals(new Rect(50, 40, 150, 160), label.getObjectRects()[0]);
        List<Face> faces = detector.convertResult(result, "faces");
        assertEquals(new Rect(50, 40, 150, 160), faces.get(0).getFaceRect());
    }
}
