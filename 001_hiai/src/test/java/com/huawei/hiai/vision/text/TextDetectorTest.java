/*
 * Tests text, table, template, document conversion and tracking on the stub engine at the plugin
 * version code, mostly through the VisionImage API. Synthetic pictures draw ink bars, and the stub
 * reports each as a word like "200x20 ink, rgb(0,0,0)", so tests can check both the text and its
 * place. The document test records each SlideCallback stage in order. The tracking test feeds
 * frames one at a time until the tracker reports TRACKING_WORKING. The last test checks that each
 * missing input gives 201.
 */
package com.huawei.hiai.vision.text;

import static com.huawei.hiai.vision.VisionTests.frame;
import static com.huawei.hiai.vision.VisionTests.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.VisionTests;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.text.tracking.OcrTracker;
import com.huawei.hiai.vision.visionkit.image.detector.DocCoordinates;
import com.huawei.hiai.vision.visionkit.text.Card;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.TextBlock;
import com.huawei.hiai.vision.visionkit.text.table.Table;
import com.huawei.hiai.vision.visionkit.text.table.TableCell;
import com.huawei.hiai.vision.visionkit.text.templateocr.TemplateData;
import com.huawei.hiai.vision.visionkit.text.templateocr.TemplateText;
import com.huawei.hiai.vision.visionkit.text.tracking.TrackerState;
import com.huawei.hiai.vision.visionkit.text.tracking.TrackingResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The text detectors on the engine with the plugin service (VisionImage API).
 */
@RunWith(RobolectricTestRunner.class)
public class TextDetectorTest {
    private Context context;

    @Before
    public void connect() {
        // Runs before each test, so every test uses its own plugin-version connection.
        context = VisionTests.connect(EngineApp.PLUGIN_VERSION_CODE);
    }

    @Test
    public void readsBlocksAndLinesInTheInputsCoordinates() {
        TextDetector detector = new TextDetector(context);
        Text text = new Text();
        Bitmap twoLines = picture(400, 300, Color.BLACK, new Rect(40, 50, 240, 70), new Rect(40, 90, 300, 110));
        assertEquals(0, detector.detect(VisionImage.fromBitmap(twoLines), text, null));
        TextBlock block = text.getBlocks().get(0);
        assertEquals(new Rect(40, 50, 300, 110), block.getRect());
        assertEquals(new Rect(40, 90, 300, 110), block.getTextLines().get(1).getRect());
        // The text value joins the lines of the block with a newline, in top-to-bottom order.
        assertEquals("200x20 ink, rgb(0,0,0)\n260x20 ink, rgb(0,0,0)", text.getValue());

        // Larger than the engine's 1280 pixels: the SDK sends it halved, the text comes back at full size.
        Bitmap large = picture(1920, 2560, Color.BLACK, new Rect(400, 200, 1600, 400));
        assertEquals(0, detector.detect(VisionImage.fromBitmap(large), text, null));
        // Halving maps (400, 200, 1600, 400) to (200, 100, 800, 200), which doubles back with no
        // rounding, so an exact match is expected.
        assertEquals(new Rect(400, 200, 1600, 400), text.getBlocks().get(0).getRect());

        // The Frame API on this engine wraps the same result as JSON, which convertResult reads back.
        JSONObject json = detector.detect(frame(twoLines), null);
        assertEquals(0, detector.getResultCode(json));
        // The JSON from detect must convert back to the same two lines in the first block.
        assertEquals(2, detector.convertResult(json).getBlocks().get(0).getTextLines().size());
    }

    @Test
    public void findsTheCellsOfADrawnGrid() {
        // Two rows and three columns of 2-pixel rules, with a mark in the middle cell of row 1.
        List<Rect> rules = new ArrayList<>();
        // Rules at y 20, 70 and 120 make two rows, and rules at x 20, 120, 220 and 320 make three
        // columns; the 40x10 mark sits in row 1, column 1.
        for (int y : new int[] {20, 70, 120}) {
            rules.add(new Rect(20, y, 322, y + 2));
        }
        for (int x : new int[] {20, 120, 220, 320}) {
            rules.add(new Rect(x, 20, x + 2, 122));
        }
        rules.add(new Rect(150, 90, 190, 100));
        Table table = new Table();
        Bitmap grid = picture(360, 160, Color.BLACK, rules.toArray(new Rect[0]));
        assertEquals(0, new TableDetector(context).detect(VisionImage.fromBitmap(grid), table, null));
        assertEquals(1, table.getTableCount());
        List<TableCell> cells = table.getTableContent().get(0).getBody();
        // The six cells are read in row order, so index 4 is row 1 * 3 + column 1.
        assertEquals(6, cells.size());
        TableCell middle = cells.get(4);
        assertEquals(1, middle.getStartRow());
        assertEquals(1, middle.getStartColumn());
        assertEquals("40x10 ink, rgb(0,0,0)", middle.getWord().get(0));
        // A cell with no mark reports the word "blank".
        assertEquals("blank", cells.get(0).getWord().get(0));
        // 122 is the right edge of the 2 px rule at x 120, where the middle column's interior
        // begins.
        assertEquals(122, (int) middle.getBox().get(0).getmBoxCoordinate().get(0));
    }

    @Test
    public void readsTheRegionsOfATemplate() throws Exception {
        // A 200x100 template with one field; the user's picture is twice its size.
        JSONObject template = new JSONObject().put("template_name", "card")
                .put("template_rect", new JSONObject().put("width", 200).put("height", 100))
                .put("reg_inf", new JSONArray().put(new JSONObject().put("basic_type", 0).put("bbox",
                        new JSONObject().put("location", new JSONArray("[10,10,90,40]")).put("name", "name"))));
        // The field bbox (10, 10, 90, 40) in the 200x100 template scales by 2 to (20, 20, 180, 80)
        // in the 400x200 picture, which contains the 100x30 mark.
        TemplateText result = new TemplateText();
        Bitmap card = picture(400, 200, Color.BLACK, new Rect(30, 30, 130, 60));
        assertEquals(0, new TemplateDetector(context).detectTemplate(VisionImage.fromBitmap(card), template, result,
                null));
        assertEquals(0, result.getErrorCode());
        TemplateData field = result.getTemplateData().get(0);
        assertEquals("name", field.getWordKey());
        assertEquals("100x30 ink, rgb(0,0,0)", field.getWordValue());
        // Corner index 2 is the bottom-right of the scaled field, (180, 80).
        assertEquals(new Point(180, 80), field.getCornerPoints()[2]);
    }

    @Test
    public void convertsADocumentInFourStates() {
        List<String> states = new ArrayList<>();
        // Each stage appends a line to states, so the assertion below checks both which stages ran
        // and their order.
        SlideCallback callback = new SlideCallback() {
            @Override
            public void onDocDetect(DocCoordinates docCoordinates) {
                states.add("detect " + docCoordinates.getTopLeft() + docCoordinates.getBottomRight());
            }

            @Override
            public void onDocRefine(Bitmap converterBitmap) {
                states.add("refine " + converterBitmap.getWidth() + "x" + converterBitmap.getHeight());
            }

            @Override
            public void onSuperResolution(Bitmap converterBitmap) {
                states.add("sr " + converterBitmap.getWidth() + "x" + converterBitmap.getHeight());
            }

            @Override
            public void onTextRecognition(Text text) {
                states.add("text " + text.getBlocks().get(0).getRect());
            }

            @Override
            public void onError(int errorCode) {
                states.add("error " + errorCode);
            }
        };
        DocConverter converter = new DocConverter(context);
        Bitmap page = picture(300, 200, Color.BLACK, new Rect(50, 40, 250, 160));
        assertEquals(0, converter.detectSlide(VisionImage.fromBitmap(page), callback));
        // The detected corners are the drawn rect, and the refined image is its size, 200x120.
        // Super-resolution doubles that to 400x240, and the recognised block covers the whole
        // doubled image.
        assertEquals("[detect Point(50, 40)Point(250, 160), refine 200x120, sr 400x240, text Rect(0, 0 - 400, 240)]",
                states.toString());

        // A blank page holds no document: the engine's error ends the call (it used to wait forever).
        states.clear();
        assertEquals(101, converter.detectSlide(VisionImage.fromBitmap(picture(300, 200, Color.BLACK)), callback));
        // Only onError ran, with the same 101 that detectSlide returned; no other stage was
        // called.
        assertEquals("[error 101]", states.toString());
    }

    @Test
    public void tracksTheTextReadInAnEarlierFrame() throws Exception {
        TextDetector detector = new TextDetector(context);
        TrackingResult result = new TrackingResult();
        Bitmap first = picture(200, 150, Color.BLACK, new Rect(20, 30, 120, 45));
        assertEquals(0, detector.track(VisionImage.fromBitmap(first), result, null));
        // The first frame only starts recording, so no tracking result is expected yet.
        assertEquals(TrackerState.WAITING_RECORDING_IMAGES, result.getTrackerState());
        // The tracker waits for images, so this frame goes to OCR while the tracker records.
        assertEquals(0, detector.track(VisionImage.fromBitmap(first), result, null));
        assertEquals(TrackerState.WAITING_OCR_RESULT, result.getTrackerState());
        Bitmap moved = picture(200, 150, Color.BLACK, new Rect(30, 50, 130, 65));
        // OCR finishes on its own schedule, so the loop polls up to 100 times, 20 ms apart (about
        // 2 s), until tracking begins.
        for (int i = 0; i < 100 && result.getTrackerState() != TrackerState.TRACKING_WORKING; i++) {
            Thread.sleep(20);
            assertEquals(0, detector.track(VisionImage.fromBitmap(moved), result, null));
        }
        assertEquals(TrackerState.TRACKING_WORKING, result.getTrackerState());
        assertTrue(result.getResultAvailable());
        // The tracking object is a Bundle, rebuilt into Text; its rect follows the bar moved by
        // (10, 20).
        Text text = Text.fromBundle((Bundle) result.getTrackingObject());
        assertEquals(new Rect(30, 50, 130, 65), text.getBlocks().get(0).getRect());
        assertEquals("100x15 ink, rgb(0,0,0)", text.getValue());

        // The text moves out of sight.
        assertEquals(0, detector.track(VisionImage.fromBitmap(picture(200, 150, Color.BLACK)), result, null));
        // A blank frame moves the tracker into the out-of-sight state, and no result is available.
        assertEquals(TrackerState.TRACKING_RESULT_BBOX_MOVE_OUT_OF_SIGHT_LOT, result.getTrackerState());
        assertFalse(result.getResultAvailable());
        // Releases the detector at the end of the test, after the tracker has been used.
        detector.release();
    }

    @Test
    public void missingInputsGive201() {
        // The typed variable sets which detectTemplate signature the null callbacks below match.
        VisionCallback<Card> noCallback = null;
        assertEquals(201, new TextDetector(context).detect(null, new Text(), null));
        assertEquals(201, new TableDetector(context).detect(null, new Table(), null));
        VisionImage image = VisionImage.fromBitmap(picture(100, 100, Color.BLACK));
        TemplateDetector templates = new TemplateDetector(context);
        assertEquals(201, templates.detectTemplate(null, new JSONObject(), new TemplateText(), noCallback));
        assertEquals(201, templates.detectTemplate(image, null, new TemplateText(), noCallback));
        List<Integer> errors = new ArrayList<>();
        assertEquals(201, new DocConverter(context).detectSlide(null, new SlideCallback() {
            @Override
            public void onDocDetect(DocCoordinates docCoordinates) {
            }

            @Override
            public void onDocRefine(Bitmap converterBitmap) {
            }

            @Override
            public void onSuperResolution(Bitmap converterBitmap) {
            }

            @Override
            public void onTextRecognition(Text text) {
            }

            @Override
            public void onError(int errorCode) {
                errors.add(errorCode);
            }
        }));
        // The null image reaches the callback exactly once, as onError(201).
        assertEquals("[201]", errors.toString());
        // A null result and a null callback on OcrTracker also give 201.
        assertEquals(201, new OcrTracker(context).track(image, null, null));
    }
}
