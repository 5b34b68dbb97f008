/*
 * Runs the image detectors against the stub engine connected at the legacy version code. The
 * Delivered recorder captures what reaches a callback: recorder.events holds either result objects
 * or Integer error codes. This lets the tests check that a failure arrives exactly once and with
 * no result. The landmark, shop-sign and multi-detection detectors fail until their configuration
 * is set. Those tests check the failure code first and then the result after setting it. Synthetic
 * pictures come from VisionTests.picture and Frames from VisionTests.frame.
 */
package com.huawei.hiai.vision.image.detector;

import static com.huawei.hiai.vision.VisionTests.assertNear;
import static com.huawei.hiai.vision.VisionTests.frame;
import static com.huawei.hiai.vision.VisionTests.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.VisionTests;
import com.huawei.hiai.vision.VisionTests.Delivered;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.MultiDetectConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.Scene;
import com.huawei.hiai.vision.visionkit.image.detector.VisionLabelConfiguration;
import com.huawei.hiai.vision.visionkit.image.entity.PlaceLandMark;
import com.huawei.hiai.vision.visionkit.image.entity.PlaceLandMarkConfiguration;
import com.huawei.hiai.vision.visionkit.image.entity.ShopSign;
import com.huawei.hiai.vision.visionkit.image.entity.ShopSignConfiguration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The image jobs on the older engine, which serves only the legacy vision service.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDetectorLegacyTest {
    private Context context;

    @Before
    public void connect() {
        // Runs before each test, so every test starts on its own legacy connection.
        context = VisionTests.connect(EngineApp.LEGACY_VERSION_CODE);
    }

    @Test
    public void labelsAnImage() throws Exception {
        LabelDetector detector = new LabelDetector(context);
        Delivered<Label> recorder = new Delivered<>();
        Rect box = new Rect(20, 30, 120, 80);
        // The result object is null and a recorder is given, so the label arrives through the
        // callback as a single event while the call still returns 0.
        assertEquals(0, detector.detect(VisionImage.fromBitmap(picture(200, 100, Color.BLUE, box)), null, recorder));
        assertEquals(1, recorder.events.size());
        Label label = (Label) recorder.events.get(0);
        assertEquals(2, label.getCategory());
        // The 200x100 picture is well under the 2560 px limit, so the rect comes back unscaled and
        // must match exactly.
        assertEquals(box, label.getObjectRects()[0]);

        // Over 2560 px the frame is shrunk for the service, and the rects come back scaled up.
        Rect big = new Rect(400, 400, 2000, 1200);
        Frame frame = frame(picture(3200, 1600, Color.RED, big));
        // Shrinking 3200 to 2560 is a factor of 0.8, so the service sees about (320, 320, 1600,
        // 960); scaling back by 1.25 can round, hence the 2 px tolerance.
        assertNear(big, detector.convertResult(detector.detect(frame, null)).getObjectRects()[0], 2);
    }

    @Test
    public void labelsAVideoAndStops() {
        String path = "/sdcard/clip.mp4";
        // The shadow registers a frame at time 0 for this path, so the video can be read under
        // Robolectric without any real file.
        ShadowMediaMetadataRetriever.addFrame(path, 0, picture(320, 240, Color.RED, new Rect(0, 0, 80, 240)));
        Video video = new Video();
        video.setPath(path);
        LabelDetector detector = new LabelDetector(context);
        Label label = new Label();
        assertEquals(0, detector.detectVideoTheme(video, label, null));
        assertEquals(0, label.getCategory());
        // The expected 0.25 equals the red bar's share of the frame area, 80x240 of 320x240.
        assertEquals(0.25f, label.getLabelContent().get(0).getProbability(), 0.01f);
        // stopDetect is expected to return true once a detection has finished.
        assertTrue(detector.stopDetect());

        // A detector built with a configuration labels and stops the same way.
        LabelDetector configured = new LabelDetector(context, new VisionLabelConfiguration.Builder().build());
        // The same Label instance is reused; the call overwrites its category.
        assertEquals(0, configured.detectVideoTheme(video, label, null));
        assertEquals(0, label.getCategory());
        assertTrue(configured.stopDetect());

        // A failure reaches the callback once, as an error only.
        Delivered<Label> recorder = new Delivered<>();
        video.setPath("/sdcard/missing.mp4");
        // No frame is registered for this path, so the call returns 200 and also reports it to the
        // recorder.
        assertEquals(200, detector.detectVideoTheme(video, null, recorder));
        // The recorder holds exactly one Integer and no Label, so a failure gives no partial
        // result.
        assertEquals(List.of(200), recorder.events);
    }

    @Test
    public void findsTheScene() {
        Delivered<Scene> recorder = new Delivered<>();
        SceneDetector detector = new SceneDetector(context);
        assertEquals(0, detector.detect(VisionImage.fromBitmap(picture(100, 100, Color.RED, new Rect(0, 0, 50, 50))),
                null, recorder));
        // The recorded event is cast to Scene; this half-filled red picture gives type 1.
        assertEquals(1, ((Scene) recorder.events.get(0)).getType());
    }

    @Test
    public void findsPlaceLandmarksOnceConfigured() {
        PlaceLandMarkDetector detector = new PlaceLandMarkDetector(context);
        VisionImage image = VisionImage.fromBitmap(picture(400, 300, Color.GREEN, new Rect(0, 0, 100, 100)));
        Delivered<List<PlaceLandMark>> recorder = new Delivered<>();
        // Before any configuration is set, landmark detection fails with 200, and the recorder
        // gets that code once.
        assertEquals(200, detector.detect(image, null, recorder));
        assertEquals(List.of(200), recorder.events);

        // After a default configuration is set, the same image succeeds; here a result list is
        // given and the callback is null.
        detector.setPlaceLandMarkConfiguration(new PlaceLandMarkConfiguration());
        List<PlaceLandMark> landmarks = new ArrayList<>();
        assertEquals(0, detector.detect(image, landmarks, null));
        // The landmark name matches the colour of the drawn picture, and its rect is the drawn
        // box.
        assertEquals("green", landmarks.get(0).getName());
        assertEquals(new Rect(0, 0, 100, 100), landmarks.get(0).getRect());
    }

    @Test
    public void reportsAnUnreadablePictureToTheAestheticsCallbackOnce() throws Exception {
        File file = new File(context.getCacheDir(), "not-a-picture.jpg");
        // Three bytes cannot be decoded as an image, so the detector returns 201 and reports it
        // once to the callback.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        VisionImage image = VisionImage.fromFilePath(context, Uri.fromFile(file));
        Delivered<AestheticsScore> recorder = new Delivered<>();
        assertEquals(201, new AestheticsScoreDetector(context).detectImage(image, null, recorder));
        assertEquals(List.of(201), recorder.events);
    }

    @Test
    public void findsShopSignsOnceConfigured() {
        ShopSignDetector detector = new ShopSignDetector(context);
        Frame frame = frame(picture(300, 200, Color.BLACK, new Rect(30, 20, 270, 60)));
        JSONObject refused = detector.detect(frame, null);
        // The Frame API returns JSON even on failure, so the code is read from it with
        // getResultCode.
        assertEquals(200, detector.getResultCode(refused));

        detector.setShopSignConfiguration(new ShopSignConfiguration());
        List<ShopSign> signs = detector.convertResult(detector.detect(frame, null));
        assertEquals(1, signs.size());
        assertEquals(new Rect(30, 20, 270, 60), signs.get(0).getRect());
        // The sign's probability must be exactly 1, since the delta is 0.
        assertEquals(1f, signs.get(0).getProbability(), 0f);
    }

    @Test
    public void runsEachTaskOfAMultiDetection() {
        MultiDetector detector = new MultiDetector(context);
        Rect box = new Rect(50, 40, 150, 160);
        Frame frame = frame(picture(300, 200, Color.rgb(220, 150, 120), box));
        // With no task list configured, multi-detection returns JSON carrying 201.
        assertEquals(201, detector.getResultCode(detector.detect(frame, null)));

        MultiDetectConfiguration config = new MultiDetectConfiguration();
        // The task names decide what the JSON holds; convertResult with the same name pulls each
        // part back out with its own type.
        config.setTaskList(Arrays.asList("label", "faces"));
        detector.setMultiDetectConfiguration(config);
        JSONObject result = detector.detect(frame, null);
        Label label = detector.convertResult(result, "label");
        assertEquals(0, label.getCategory());
        assertEquals(box, label.getObjectRects()[0]);
        List<Face> faces = detector.convertResult(result, "faces");
        // The label task and the faces task both report the same drawn box.
        assertEquals(box, faces.get(0).getFaceRect());
    }

    @Test
    public void multiDetectionOfAnUnreadableFileGives201() {
        MultiDetector detector = new MultiDetector(context);
        MultiDetectConfiguration config = new MultiDetectConfiguration();
        config.setTaskList(Arrays.asList("label"));
        detector.setMultiDetectConfiguration(config);
        Frame frame = new Frame();
        frame.setFilePath(context.getCacheDir() + "/missing.jpg");
        // A frame whose file path does not exist gives 201 instead of a detection.
        assertEquals(201, detector.getResultCode(detector.detect(frame, null)));
        // checkFrame on a null frame gives the same 201.
        assertEquals(201, detector.checkFrame(null));
    }
}
