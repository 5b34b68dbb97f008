/*
 * Checks pose estimation, image classification, segmentation and document detection and refinement
 * on the engine stub at its plugin version, in Robolectric. Most tests draw one box on a plain
 * picture, run a detector synchronously with a null callback, and compare result codes and
 * coordinates with the drawn box. Several cases make the SDK send the engine a smaller copy, such
 * as a 256 x 256 pose input or a page over the 1280 bound, and check that results still come back
 * in the input's size and that the caller's corners are left as they were. corners and
 * assertCorners build and compare page corners, and the legacy test uses assertCorners too.
 */
package com.huawei.hiai.vision.image;

import static com.huawei.hiai.vision.VisionTests.frame;
import static com.huawei.hiai.vision.VisionTests.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.VisionTests;
import com.huawei.hiai.vision.VisionTests.Delivered;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.common.VisionImageMetadata;
import com.huawei.hiai.vision.image.detector.PoseEstimationDetector;
import com.huawei.hiai.vision.image.detector.imageclassifier.ImageClassifierDetector;
import com.huawei.hiai.vision.image.detector.imageclassifier.Prediction;
import com.huawei.hiai.vision.image.docrefine.DocRefine;
import com.huawei.hiai.vision.image.segmentation.ImageSegmentation;
import com.huawei.hiai.vision.image.segmentation.SegConfiguration;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.detector.BodySkeletons;
import com.huawei.hiai.vision.visionkit.image.detector.DocCoordinates;
import com.huawei.hiai.vision.visionkit.image.detector.PeConfiguration;
import com.huawei.hiai.vision.visionkit.image.segmentation.SegmentationConfiguration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Pose estimation, image classification, segmentation and document detection on the engine with
 * the plugin service.
 */
@RunWith(RobolectricTestRunner.class)
public class PoseSegmentationDocTest {
    /**
     * The drawn body: 200 wide, centred at x 200, from y 50 to 450.
     */
    private static final Rect BODY = new Rect(100, 50, 300, 450);

    /**
     * Holds the model file written by the classifier test; the rule deletes it after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Context mContext;

    @Before
    public void connect() {
        // Binds the engine stub at the plugin version before every test.
        mContext = VisionTests.connect(EngineApp.PLUGIN_VERSION_CODE);
    }

    /**
     * Sets the four corners of a fresh DocCoordinates through its own Point objects, clockwise
     * from top left.
     */
    static DocCoordinates corners(Rect page) {
        DocCoordinates doc = new DocCoordinates();
        doc.getTopLeft().set(page.left, page.top);
        doc.getTopRight().set(page.right, page.top);
        doc.getBottomRight().set(page.right, page.bottom);
        doc.getBottomLeft().set(page.left, page.bottom);
        return doc;
    }

    static void assertCorners(Rect page, DocCoordinates doc, int tolerance) {
        // Both arrays run clockwise from top left, so index i pairs the same corner; each axis may
        // differ by at most tolerance, and the message names both points.
        Point[] found = {doc.getTopLeft(), doc.getTopRight(), doc.getBottomRight(), doc.getBottomLeft()};
        Point[] expected = {new Point(page.left, page.top), new Point(page.right, page.top),
            new Point(page.right, page.bottom), new Point(page.left, page.bottom)};
        for (int i = 0; i < 4; i++) {
            assertTrue(found[i] + " for " + expected[i], Math.abs(found[i].x - expected[i].x) <= tolerance
                    && Math.abs(found[i].y - expected[i].y) <= tolerance);
        }
    }

    @Test
    public void estimatesThePoseInTheInputsCoordinates() {
        PoseEstimationDetector detector = new PoseEstimationDetector(mContext);
        List<BodySkeletons> bodies = new ArrayList<>();
        VisionImage image = VisionImage.fromBitmap(picture(512, 512, Color.BLUE, BODY));
        // The default model gives 20 points; the first is 200,50, the top middle of BODY.
        assertEquals(0, detector.detect(image, bodies, null));
        assertEquals(20, bodies.get(0).getPosition().size());
        assertEquals(new Point(200, 50), bodies.get(0).getPosition().get(0));

        // Model 14 sends the engine a 256 x 256 copy; the points still come in the input's size.
        detector.setConfiguration(new PeConfiguration.Builder().setDetectModel(14).build());
        bodies.clear();
        image = VisionImage.fromBitmap(picture(512, 512, Color.BLUE, BODY));
        assertEquals(0, detector.detect(image, bodies, null));
        assertEquals(14, bodies.get(0).getPosition().size());
        assertEquals(new Point(200, 50), bodies.get(0).getPosition().get(0));
        // Point 10 at 150,450 sits on the bottom edge of BODY, a quarter of its width from the
        // left.
        assertEquals(new Point(150, 450), bodies.get(0).getPosition().get(10));
        // A null image gives 201.
        assertEquals(201, detector.detect(null, bodies, null));
    }

    @Test
    public void refusesAPoseWithNowhereToPutIt() {
        VisionImage image = VisionImage.fromBitmap(picture(512, 512, Color.BLUE, BODY));
        // With no list for the results the call returns 201.
        assertEquals(201, new PoseEstimationDetector(mContext).detect(image, null, null));
    }

    @Test
    public void classifiesWithTheAppsModel() throws Exception {
        File model = mFolder.newFile("colours.json");
        // The model is a JSON file naming three labels, in the order blue, red, green.
        Files.write(model.toPath(), "{\"version\":\"1.0\",\"labels\":[\"blue\",\"red\",\"green\"]}"
                .getBytes(StandardCharsets.UTF_8));
        CompletableFuture<Boolean> connected = new CompletableFuture<>();
        // initImageClassifier returns true at once, but the connect callback only runs once the
        // main looper is idled.
        assertTrue(ImageClassifierDetector.initImageClassifier(mContext, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
                connected.complete(true);
            }

            @Override
            public void onServiceDisconnect() {
            }
        }));
        ShadowLooper.idleMainLooper();
        assertTrue(connected.isDone());

        ImageClassifierDetector detector = new ImageClassifierDetector(mContext, Uri.fromFile(model));
        VisionImage image = VisionImage.fromBitmap(picture(200, 200, Color.RED, new Rect(20, 20, 180, 180)));
        ArrayList<Prediction> predictions = new ArrayList<>();
        // Before prepare a detect answers 101; availability and prepare then both succeed with 0.
        assertEquals(101, detector.detect(image, predictions));
        assertEquals(0, detector.getAvailability());
        assertEquals(0, detector.prepare());
        assertEquals(0, detector.detect(image, predictions));
        assertEquals("red", predictions.get(0).getLabel());
        // All three labels come back, red first for a red box, and the first confidence must beat
        // the second.
        assertEquals(3, predictions.size());
        assertTrue(predictions.get(0).getConfidence() > predictions.get(1).getConfidence());
        // convertResult gives a JSON array whose first entry carries the same label.
        assertEquals("red", detector.convertResult(predictions).getJSONObject(0).getString("label"));

        Delivered<ArrayList<Prediction>> delivered = new Delivered<>();
        // With a callback, detect answers 700 at once and the predictions arrive later through
        // delivered.
        assertEquals(700, detector.detect(image, delivered));
        assertEquals("red", delivered.get(5, TimeUnit.SECONDS).get(0).getLabel());
        assertEquals(0, detector.release());
        // After release, a detect answers 101 again, as it did before prepare.
        assertEquals(101, detector.detect(image, predictions));

        // A model the engine cannot read is a parse failure.
        assertEquals(600, new ImageClassifierDetector(mContext, Uri.fromFile(new File(mFolder.getRoot(), "none")))
                .getAvailability());
    }

    @Test
    public void tellsEachClassifierCallerOnce() throws Exception {
        // One counter per caller, each raised only by its own callback.
        int[] connects = new int[2];
        for (int i = 0; i < connects.length; i++) {
            int caller = i;
            assertTrue(ImageClassifierDetector.initImageClassifier(mContext, new ConnectionCallback() {
                @Override
                public void onServiceConnect() {
                    connects[caller]++;
                }

                @Override
                public void onServiceDisconnect() {
                }
            }));
            // Idles after each init so its callback has run before the next init.
            ShadowLooper.idleMainLooper();
        }
        // Each caller must be told exactly once.
        assertEquals(1, connects[0]);
        assertEquals(1, connects[1]);

        // An asynchronous call before prepare hears of its failure.
        ImageClassifierDetector detector = new ImageClassifierDetector(mContext, Uri.parse("file:///model"));
        Delivered<ArrayList<Prediction>> delivered = new Delivered<>();
        // There is no prepare here, so the asynchronous call still returns 700 and the failure
        // arrives later.
        assertEquals(700, detector.detect(VisionImage.fromBitmap(picture(50, 50, Color.RED)), delivered));
        // exceptionally maps a failed completion to null, so get waits up to 5 seconds without
        // throwing; the failure code is then read from events.
        delivered.exceptionally(e -> null).get(5, TimeUnit.SECONDS);
        assertEquals(List.of(101), delivered.events);
    }

    @Test
    public void segmentsIntoAMaskOfTheInputsSize() {
        Rect person = new Rect(40, 30, 120, 150);
        ImageSegmentation segmentation = new ImageSegmentation(mContext,
                new SegConfiguration.Builder().setSegmentationType(SegConfiguration.TYPE_PORTRAIT).build());
        ImageResult result = new ImageResult();
        assertEquals(0, segmentation.doSegmentation(VisionImage.fromBitmap(picture(160, 200, Color.GREEN, person)),
                result, null));
        assertEquals(0, result.getResultCode());
        // The mask matches the 160 x 200 input, black at 50,40 inside the person box and white at
        // 130,40 right of it.
        assertEquals(160, result.getBitmap().getWidth());
        assertEquals(200, result.getBitmap().getHeight());
        assertEquals(Color.BLACK, result.getBitmap().getPixel(50, 40));
        assertEquals(Color.WHITE, result.getBitmap().getPixel(130, 40));

        ImageSegmentation old = new ImageSegmentation(mContext);
        Frame frame = frame(picture(160, 200, Color.GREEN, person));
        // The older API without any configuration answers 200; once a semantic configuration is
        // set, the same frame segments with 0.
        assertEquals(200, old.doSegmentation(frame, null).getResultCode());
        SegmentationConfiguration semantic = new SegmentationConfiguration();
        semantic.setSegmentationType(SegConfiguration.TYPE_SEMANTIC);
        old.setSegmentationConfiguration(semantic);
        result = old.doSegmentation(frame, null);
        assertEquals(0, result.getResultCode());
        assertEquals(Color.BLACK, result.getBitmap().getPixel(50, 40));
    }

    @Test
    public void segmentsNv21Bytes() {
        // 8 x 6 NV21: luma 30 in columns 2..5 of rows 1..3, white elsewhere; chroma neutral.
        byte[] nv21 = new byte[8 * 6 * 3 / 2];
        // 8 x 6 gives 48 luma bytes, then 24 chroma bytes, 72 in all; an index i below 48 is pixel
        // x = i % 8, y = i / 8.
        for (int i = 0; i < nv21.length; i++) {
            int x = i % 8;
            int y = i / 8;
            // Indices from 48 on are chroma, set to 128; for example i = 10 is x 2, y 1, inside
            // the block, so it gets 30.
            nv21[i] = (byte) (i >= 48 ? 128 : x >= 2 && x < 6 && y >= 1 && y < 4 ? 30 : 255);
        }
        ImageSegmentation segmentation = new ImageSegmentation(mContext, new SegConfiguration.Builder()
                .setSegmentationType(SegConfiguration.TYPE_PORTRAIT_SEGMENTATION_VIDEO).build());
        VisionImageMetadata metadata = new VisionImageMetadata.Builder().setWidth(8).setHeight(6)
                .setFormat(VisionImageMetadata.IMAGE_FORMAT_NV21).build();
        ImageResult result = new ImageResult();
        assertEquals(0, segmentation.doSegmentation(VisionImage.fromByteArray(nv21, metadata), result, null));
        assertEquals(0, result.getResultCode());
        // The video mask holds one byte per pixel, 48 for 8 x 6.
        assertEquals(48, result.getByteArray().length);
        // Index 8 + 2 is row 1, column 2, inside the dark block, so 0; index 8 + 6 is column 6,
        // outside it, so 255.
        assertEquals(0, result.getByteArray()[8 + 2]);
        assertEquals((byte) 255, result.getByteArray()[8 + 6]);

        // YUV420 needs even sides.
        VisionImageMetadata odd = new VisionImageMetadata.Builder().setWidth(8).setHeight(5)
                .setFormat(VisionImageMetadata.IMAGE_FORMAT_YV12).build();
        // 8 x 5 in YV12 needs 8 * 5 * 3 / 2 = 60 bytes, which the copy supplies, so the 200 comes
        // from the odd height.
        assertEquals(200, segmentation.doSegmentationByte(VisionImage.fromByteArray(Arrays.copyOf(nv21, 60), odd),
                result, null));
    }

    @Test
    public void detectsAndRefinesTheDrawnPage() {
        Rect page = new Rect(100, 60, 500, 540);
        DocRefine docRefine = new DocRefine(mContext);
        VisionImage image = VisionImage.fromBitmap(picture(600, 600, Color.GRAY, page));
        DocCoordinates found = new DocCoordinates();
        assertEquals(0, docRefine.docDetect(image, found, null));
        assertCorners(page, found, 0);
        ImageResult refined = new ImageResult();
        assertEquals(0, docRefine.docRefine(image, found, refined, null));
        assertEquals(0, refined.getResultCode());
        // The refined page keeps the drawn page's size, 400 x 480.
        assertEquals(400, refined.getBitmap().getWidth());
        assertEquals(480, refined.getBitmap().getHeight());

        // Over the engine's 1280 bound the page is found at 0.8 and its corners are scaled back.
        Rect big = new Rect(200, 100, 1400, 1000);
        // 1600 x 1200 at 0.8 is 1280 x 960; corners found there are divided by 0.8 and must land
        // within 2 pixels of big.
        assertEquals(0, docRefine.docDetect(VisionImage.fromBitmap(picture(1600, 1200, Color.GRAY, big)),
                found, null));
        assertCorners(big, found, 2);
    }

    @Test
    public void refusesAnImageSideUnder100() {
        DocRefine docRefine = new DocRefine(mContext);
        VisionImage small = VisionImage.fromBitmap(picture(99, 300, Color.BLACK, new Rect(10, 10, 80, 200)));
        // Width 99 is under 100: detect gives 101 and refine gives 200, while a null holder gives
        // 201 instead of 101 for the same image.
        assertEquals(101, docRefine.docDetect(small, new DocCoordinates(), null));
        assertEquals(200, docRefine.docRefine(small, corners(new Rect(10, 10, 80, 200)), new ImageResult(), null));
        assertEquals(201, docRefine.docDetect(small, null, null));
    }

    @Test
    public void refusesARefineWithoutCornersOrAPlaceForTheResult() {
        Rect page = new Rect(100, 60, 500, 540);
        DocRefine docRefine = new DocRefine(mContext);
        VisionImage image = VisionImage.fromBitmap(picture(600, 600, Color.GRAY, page));
        // Null corners give 201 even with a callback; with corners but no result holder and no
        // callback, the answer is also 201.
        assertEquals(201, docRefine.docRefine(image, null, null, new Delivered<>()));
        assertEquals(201, docRefine.docRefine(image, corners(page), null, null));
    }

    @Test
    public void refinesABigPageWithoutChangingTheCallersCorners() {
        // Over the engine's 1280 bound the page goes at 0.8, and so do the corners sent with it.
        Rect big = new Rect(200, 100, 1400, 1000);
        DocCoordinates corners = corners(big);
        ImageResult refined = new ImageResult();
        assertEquals(0, new DocRefine(mContext).docRefine(VisionImage.fromBitmap(picture(1600, 1200, Color.GRAY,
                big)), corners, refined, null));
        // The corners sent to the engine are scaled by 0.8, but the caller's object must still
        // hold big exactly.
        assertCorners(big, corners, 0);
    }
}
