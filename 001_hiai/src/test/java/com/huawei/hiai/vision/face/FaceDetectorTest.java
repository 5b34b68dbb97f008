/*
 * Tests FaceDetector on the engine installed at the plugin version code, connected before each
 * test. A box drawn in the SKIN colour on a white picture is what the detector must find, and its
 * rect is the expected face rect. The tests cover the list result, callback delivery, the
 * deprecated Frame call's JSON, in-process mode, the scaling of large inputs back to input
 * coordinates, and the refusals of a missing image.
 */
package com.huawei.hiai.vision.face;

import static com.huawei.hiai.vision.VisionTests.SKIN;
import static com.huawei.hiai.vision.VisionTests.assertNear;
import static com.huawei.hiai.vision.VisionTests.frame;
import static com.huawei.hiai.vision.VisionTests.picture;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.VisionTests;
import com.huawei.hiai.vision.VisionTests.Delivered;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceDetectConfiguration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Face detection on the engine with the plugin service.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {
    private static final Rect FACE = new Rect(100, 50, 200, 180);

    private FaceDetector mDetector;

    @Before
    public void connect() {
        mDetector = new FaceDetector(VisionTests.connect(EngineApp.PLUGIN_VERSION_CODE));
    }

    @Test
    public void detectsTheDrawnFace() {
        List<Face> faces = new ArrayList<>();
        // Status 0 with exactly one face, at the drawn box.
        assertEquals(0, mDetector.detect(VisionImage.fromBitmap(picture(400, 300, SKIN, FACE)), faces, null));
        assertEquals(1, faces.size());
        assertEquals(FACE, faces.get(0).getFaceRect());
    }

    @Test
    public void deliversFacesToTheCallback() throws Exception {
        Delivered<List<Face>> delivered = new Delivered<>();
        // With a callback the call returns 700 and delivers later; get waits up to 5 seconds.
        assertEquals(700, mDetector.detect(VisionImage.fromBitmap(picture(400, 300, SKIN, FACE)), null, delivered));
        assertEquals(FACE, delivered.get(5, TimeUnit.SECONDS).get(0).getFaceRect());
    }

    @Test
    public void deprecatedFrameApiAnswersJson() throws Exception {
        JSONObject result = mDetector.detect(frame(picture(400, 300, SKIN, FACE)), null);
        assertEquals(0, result.getInt("resultCode"));
        assertEquals(FACE, mDetector.convertResult(result).get(0).getFaceRect());
    }

    @Test
    public void detectsInProcess() {
        // Process mode 0 runs detection in-process and must find the same box.
        mDetector.setConfiguration(new FaceDetectConfiguration.Builder().setProcessMode(0).build());
        List<Face> faces = new ArrayList<>();
        assertEquals(0, mDetector.detect(VisionImage.fromBitmap(picture(400, 300, SKIN, FACE)), faces, null));
        assertEquals(FACE, faces.get(0).getFaceRect());
    }

    @Test
    public void scalesFacesBackToTheInputSize() {
        // 2000x1500 is over the engine's 1280 bound, so the engine sees it at 0.64.
        Rect face = new Rect(500, 400, 1000, 1100);
        List<Face> faces = new ArrayList<>();
        // At 0.64 the 2000x1500 picture becomes 1280x960 and the face becomes (320,256,640,704);
        // scaling back by 1/0.64 can round off, hence a slack of 2 on each edge.
        assertEquals(0, mDetector.detect(VisionImage.fromBitmap(picture(2000, 1500, SKIN, face)), faces, null));
        assertNear(face, faces.get(0).getFaceRect(), 2);
    }

    @Test
    public void refusesAMissingImage() {
        // A null image gives 201.
        assertEquals(201, mDetector.detect(null, new ArrayList<>(), null));
        // This call passes neither a list nor a callback, with a 40x30 picture; the test expects
        // 201 here too.
        assertEquals(201, mDetector.detect(VisionImage.fromBitmap(picture(40, 30, SKIN, FACE)), null, null));
    }
}
