package com.huawei.hiai.vision.face;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.face.Face;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {
    @Test
    public void detectsTheDrawnFace() {
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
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
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 150, 120));
        new Canvas(bitmap).drawRect(new Rect(100, 50, 200, 180), paint);
        List<Face> faces = new ArrayList<>();
        assertEquals(0, new FaceDetector(context).detect(VisionImage.fromBitmap(bitmap), faces, null));
        assertEquals(1, faces.size());
        assertEquals(new Rect(100, 50, 200, 180), faces.get(0).getFaceRect());
    }
}
