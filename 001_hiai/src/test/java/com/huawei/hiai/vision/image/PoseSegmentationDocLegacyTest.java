/*
 * Repeats the pose, segmentation and document checks on the engine stub at its legacy version.
 * Each test connects in connect, draws a picture with one box, and checks that results come back
 * in the input's coordinates even when the engine worked on a smaller copy. It also checks that an
 * unbound service reports its failure through the callback, and that the image classifier answers
 * -1 on this engine. The corner check comes from PoseSegmentationDocTest.
 */
package com.huawei.hiai.vision.image;

import static com.huawei.hiai.vision.VisionTests.frame;
import static com.huawei.hiai.vision.VisionTests.picture;
import static com.huawei.hiai.vision.image.PoseSegmentationDocTest.assertCorners;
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
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.image.detector.PoseEstimationDetector;
import com.huawei.hiai.vision.image.detector.imageclassifier.ImageClassifierDetector;
import com.huawei.hiai.vision.image.docrefine.DocRefine;
import com.huawei.hiai.vision.image.segmentation.ImageSegmentation;
import com.huawei.hiai.vision.image.segmentation.SegConfiguration;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.detector.BodySkeletons;
import com.huawei.hiai.vision.visionkit.image.detector.DocCoordinates;
import com.huawei.hiai.vision.visionkit.image.segmentation.SegmentationConfiguration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Pose estimation, segmentation and document detection on the older engine, which has only the
 * legacy vision service (and no image classifier).
 */
@RunWith(RobolectricTestRunner.class)
public class PoseSegmentationDocLegacyTest {
    /** A page in a 3200 x 400 frame, whose long side over 2560 makes it go at 0.8. */
    private static final Rect WIDE_PAGE = new Rect(400, 100, 2800, 300);

    /**
     * Set before every test by connect.
     */
    private Context mContext;

    @Before
    public void connect() {
        // Binds at the legacy version code, unlike the plugin-version tests.
        mContext = VisionTests.connect(EngineApp.LEGACY_VERSION_CODE);
    }

    @Test
    public void estimatesThePoseFromA256Copy() {
        List<BodySkeletons> bodies = new ArrayList<>();
        VisionImage image = VisionImage.fromBitmap(picture(512, 512, Color.BLUE, new Rect(100, 50, 300, 450)));
        assertEquals(0, new PoseEstimationDetector(mContext).detect(image, bodies, null));
        // Without asking for model 14, the legacy engine gives 14 points; the first lands at
        // 200,50, the top middle of the 100..300 by 50..450 body box, in the 512 input's
        // coordinates.
        assertEquals(14, bodies.get(0).getPosition().size());
        assertEquals(new Point(200, 50), bodies.get(0).getPosition().get(0));
    }

    @Test
    public void segmentsAndScalesTheMaskBack() {
        Rect person = new Rect(40, 30, 120, 150);
        ImageSegmentation segmentation = new ImageSegmentation(mContext,
                new SegConfiguration.Builder().setSegmentationType(SegConfiguration.TYPE_PORTRAIT).build());
        ImageResult result = new ImageResult();
        assertEquals(0, segmentation.doSegmentation(VisionImage.fromBitmap(picture(160, 200, Color.GREEN, person)),
                result, null));
        assertEquals(0, result.getResultCode());
        // Point 50,40 lies inside the person box 40..120 by 30..150, so it must be black in the
        // mask.
        assertEquals(Color.BLACK, result.getBitmap().getPixel(50, 40));

        ImageSegmentation old = new ImageSegmentation(mContext);
        // Here a default SegmentationConfiguration is enough for the older call to succeed.
        old.setSegmentationConfiguration(new SegmentationConfiguration());
        result = old.doSegmentation(frame(picture(3200, 400, Color.GREEN, WIDE_PAGE)), null);
        assertEquals(0, result.getResultCode());
        // The 3200 x 400 frame went at 0.8, as 2560 x 320, yet the mask comes back at full size:
        // 1600,200 is inside WIDE_PAGE and 200,200 is left of it.
        assertEquals(3200, result.getBitmap().getWidth());
        assertEquals(400, result.getBitmap().getHeight());
        assertEquals(Color.BLACK, result.getBitmap().getPixel(1600, 200));
        assertEquals(Color.WHITE, result.getBitmap().getPixel(200, 200));
    }

    @Test
    public void detectsAndRefinesTheDrawnPage() throws Exception {
        Rect page = new Rect(100, 60, 500, 540);
        DocRefine docRefine = new DocRefine(mContext);
        VisionImage image = VisionImage.fromBitmap(picture(600, 600, Color.GRAY, page));
        DocCoordinates found = new DocCoordinates();
        assertEquals(0, docRefine.docDetect(image, found, null));
        assertCorners(page, found, 0);
        ImageResult refined = new ImageResult();
        assertEquals(0, docRefine.docRefine(image, found, refined, null));
        // The refined page is as wide as the drawn one, 500 minus 100.
        assertEquals(400, refined.getBitmap().getWidth());

        // The frame goes at 0.8: the corners come back in its size, and go to refine at 0.8 again.
        Frame frame = frame(picture(3200, 400, Color.GRAY, WIDE_PAGE));
        JSONObject detected = docRefine.docDetect(frame, null);
        assertEquals(0, detected.getInt("resultCode"));
        // convertResult turns the JSON answer into corners, which must fall within 2 of WIDE_PAGE
        // after scaling back from 0.8.
        DocCoordinates wide = docRefine.convertResult(detected);
        assertCorners(WIDE_PAGE, wide, 2);
        refined = docRefine.docRefine(frame, wide, null);
        assertEquals(0, refined.getResultCode());
        // The refined page should be about 2400 x 200, the size of WIDE_PAGE, with 3 pixels
        // allowed for the double scaling; the message shows the actual size.
        assertTrue(refined.getBitmap().getWidth() + " x " + refined.getBitmap().getHeight(),
                Math.abs(refined.getBitmap().getWidth() - 2400) <= 3
                        && Math.abs(refined.getBitmap().getHeight() - 200) <= 3);
    }

    @Test
    public void reportsAFailedDetectOnlyThroughOnError() {
        // With the service unbound, the engine cannot start (521).
        VisionBase.destroy();
        // The result holder is null and a callback is given, so the code must be both returned and
        // delivered.
        Delivered<DocCoordinates> delivered = new Delivered<>();
        VisionImage image = VisionImage.fromBitmap(picture(600, 600, Color.GRAY, new Rect(100, 60, 500, 540)));
        assertEquals(521, new DocRefine(mContext).docDetect(image, null, delivered));
        // Exactly one event, 521, must reach the callback.
        assertEquals(List.of(521), delivered.events);
    }

    @Test
    public void hasNoImageClassifier() {
        ImageClassifierDetector detector = new ImageClassifierDetector(mContext, Uri.parse("file:///model"));
        // Both availability and prepare answer -1 on this engine.
        assertEquals(-1, detector.getAvailability());
        assertEquals(-1, detector.prepare());
    }
}
