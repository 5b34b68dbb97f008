/*
 * Checks the text and table detectors against the stub engine at the legacy version code, where
 * results come back as JSON from the Frame API and are read with getResultCode and convertResult.
 * The text test also compares the VisionImage result with the JSON one and checks the codes for a
 * null frame and an over-wide picture. The table test draws rules and one mark and reads the cell
 * that holds it.
 */
package com.huawei.hiai.vision.text;

import static com.huawei.hiai.vision.VisionTests.frame;
import static com.huawei.hiai.vision.VisionTests.picture;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.VisionTests;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.table.Table;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The text and table detectors on the older engine, which serves only the legacy service (Frame API).
 */
@RunWith(RobolectricTestRunner.class)
public class TextDetectorLegacyTest {
    private Context context;

    @Before
    public void connect() {
        context = VisionTests.connect(EngineApp.LEGACY_VERSION_CODE);
    }

    @Test
    public void readsTextThroughTheFrameApi() {
        TextDetector detector = new TextDetector(context);
        // The two ink bars form one block whose rect is their union, (40, 50, 300, 110); the first
        // line is the upper bar.
        Bitmap twoLines = picture(400, 300, Color.BLACK, new Rect(40, 50, 240, 70), new Rect(40, 90, 300, 110));
        JSONObject json = detector.detect(frame(twoLines), null);
        assertEquals(0, detector.getResultCode(json));
        Text text = detector.convertResult(json);
        assertEquals(new Rect(40, 50, 300, 110), text.getBlocks().get(0).getRect());
        assertEquals(new Rect(40, 50, 240, 70), text.getBlocks().get(0).getTextLines().get(0).getRect());

        // The VisionImage API falls back to the same service on this engine.
        Text fallback = new Text();
        assertEquals(0, detector.detect(VisionImage.fromBitmap(twoLines), fallback, null));
        // Only the joined text value is compared between the Frame result and the VisionImage
        // result.
        assertEquals(text.getValue(), fallback.getValue());

        // A null frame gives JSON carrying 201.
        assertEquals(201, detector.getResultCode(detector.detect(null, null)));
        // The screenshot type takes at most 2200 pixels across.
        assertEquals(200, detector.getResultCode(detector.detect(frame(picture(2300, 100, Color.BLACK)), null)));
    }

    @Test
    public void readsATableThroughTheFrameApi() {
        // The rules draw a top and bottom edge and verticals at x 10, 60 and 108, giving two
        // cells; the 20x10 mark at (70, 20) lies in the second.
        Bitmap grid = picture(120, 60, Color.BLACK, new Rect(10, 10, 110, 12), new Rect(10, 48, 110, 50),
                new Rect(10, 10, 12, 50), new Rect(60, 10, 62, 50), new Rect(108, 10, 110, 50), new Rect(70, 20, 90, 30));
        TableDetector detector = new TableDetector(context);
        JSONObject json = detector.detect(frame(grid), null);
        assertEquals(0, detector.getResultCode(json));
        Table table = detector.convertResult(json);
        assertEquals(2, table.getTableContent().get(0).getBody().size());
        // The second body cell's word describes the mark's size and colour, which confirms the
        // mark was placed in that cell.
        assertEquals("20x10 ink, rgb(0,0,0)", table.getTableContent().get(0).getBody().get(1).getWord().get(0));
    }
}
