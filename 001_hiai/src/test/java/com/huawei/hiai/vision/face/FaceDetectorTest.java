package com.huawei.hiai.vision.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceDetectConfiguration;

import org.json.JSONObject;
import org.junit.Before;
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
 * Face detection on the engine with the plugin service.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {
    private static final Rect FACE = new Rect(100, 50, 200, 180);

    private FaceDetector mDetector;

    @Before
    public void connect() {
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
        Context context = RuntimeEnvironment.getApplication();
        VisionBase.init(context, null);
        ShadowLooper.idleMainLooper();
        mDetector = new FaceDetector(context);
    }

    static Bitmap picture(int width, int height, Rect face) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 150, 120));
        new Canvas(bitmap).drawRect(face, paint);
        return bitmap;
    }

    @Test
    public void detectsTheDrawnFace() {
        List<Face> faces = new ArrayList<>();
        assertEquals(0, mDetector.detect(VisionImage.fromBitmap(picture(400, 300, FACE)), faces, null));
        assertEquals(1, faces.size());
        assertEquals(FACE, faces.get(0).getFaceRect());
    }

    @Test
    public void deliversFacesToTheCallback() throws Exception {
        CompletableFuture<List<Face>> delivered = new CompletableFuture<>();
        int code = mDetector.detect(VisionImage.fromBitmap(picture(400, 300, FACE)), null,
                new VisionCallback<List<Face>>() {
                    @Override
                    public void onResult(List<Face> faces) {
                        delivered.complete(faces);
                    }

                    @Override
                    public void onError(int errorCode) {
                        delivered.completeExceptionally(new AssertionError(errorCode));
                    }

                    @Override
                    public void onProcessing(float progress) {
                    }
                });
        assertEquals(700, code);
        assertEquals(FACE, delivered.get(5, TimeUnit.SECONDS).get(0).getFaceRect());
    }

    @Test
    public void deprecatedFrameApiAnswersJson() throws Exception {
        Frame frame = new Frame();
        frame.setBitmap(picture(400, 300, FACE));
        JSONObject result = mDetector.detect(frame, null);
        assertEquals(0, result.getInt("resultCode"));
        assertEquals(FACE, mDetector.convertResult(result).get(0).getFaceRect());
    }

    @Test
    public void detectsInProcess() {
        mDetector.setConfiguration(new FaceDetectConfiguration.Builder().setProcessMode(0).build());
        List<Face> faces = new ArrayList<>();
        assertEquals(0, mDetector.detect(VisionImage.fromBitmap(picture(400, 300, FACE)), faces, null));
        assertEquals(FACE, faces.get(0).getFaceRect());
    }

    @Test
    public void scalesFacesBackToTheInputSize() {
        // 2000x1500 is over the engine's 1280 bound, so the engine sees it at 0.64.
        Rect face = new Rect(500, 400, 1000, 1100);
        List<Face> faces = new ArrayList<>();
        assertEquals(0, mDetector.detect(VisionImage.fromBitmap(picture(2000, 1500, face)), faces, null));
        Rect found = faces.get(0).getFaceRect();
        assertTrue(found.toShortString(), Math.abs(found.left - face.left) <= 2
                && Math.abs(found.top - face.top) <= 2 && Math.abs(found.right - face.right) <= 2
                && Math.abs(found.bottom - face.bottom) <= 2);
    }

    @Test
    public void refusesAMissingImage() {
        assertEquals(201, mDetector.detect(null, new ArrayList<>(), null));
        assertEquals(201, mDetector.detect(VisionImage.fromBitmap(picture(40, 30, FACE)), null, null));
    }
}
