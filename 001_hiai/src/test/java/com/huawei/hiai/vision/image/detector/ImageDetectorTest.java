/*
 * Exercises the image detectors against the stub engine at the plugin version code, mostly through
 * the VisionImage API, with a few deprecated Frame calls. Most tests check coordinates. The SDK
 * may send the engine a resized copy: when the image is over a size limit, or always at 300x300
 * for objects. Results must still come back in the input's own pixels, checked exactly or within a
 * few pixels by assertNear. Other tests cover NV21 byte input, the 200 and 201 codes for sizes and
 * null inputs, and the layout of the saliency mask.
 */
package com.huawei.hiai.vision.image.detector;

import static com.huawei.hiai.vision.VisionTests.assertNear;
import static com.huawei.hiai.vision.VisionTests.frame;
import static com.huawei.hiai.vision.VisionTests.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.VisionTests;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.common.VisionImageMetadata;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.MultiobjectDetectResult;
import com.huawei.hiai.vision.visionkit.image.detector.SaliencyResult;
import com.huawei.hiai.vision.visionkit.image.detector.Scene;
import com.huawei.hiai.vision.visionkit.image.detector.VisionLabelConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.VisionObject;
import com.huawei.hiai.vision.visionkit.image.entity.PlaceLandMark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

/**
 * The image jobs on the engine with the plugin service.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDetectorTest {
    private Context context;

    @Before
    public void connect() {
        // Runs before each test, so each test uses its own plugin-version connection.
        context = VisionTests.connect(EngineApp.PLUGIN_VERSION_CODE);
    }

    @Test
    public void labelsAnImageInItsOwnCoordinates() throws Exception {
        // 1600x1200 is over the engine's 1280 limit, so the SDK sends a smaller copy.
        Rect box = new Rect(400, 300, 1200, 900);
        // Scaling 1600x1200 down to 1280 is a factor of 0.8, so the engine sees the box near (320,
        // 240, 960, 720); mapping back by 1.25 can round, hence the 2 px tolerance.
        Bitmap bitmap = picture(1600, 1200, Color.rgb(30, 40, 220), box);
        LabelDetector detector = new LabelDetector(context);
        Label label = new Label();
        assertEquals(0, detector.detect(VisionImage.fromBitmap(bitmap), label, null));
        assertEquals(2, label.getCategory());
        assertEquals(1, label.getLabelContent().size());
        // The expected 0.25 equals the box's share of the picture area, 800x600 of 1600x1200.
        assertEquals(0.25f, label.getLabelContent().get(0).getProbability(), 0.01f);
        assertNear(box, label.getObjectRects()[0], 2);

        Label fromFrame = detector.convertResult(detector.detect(frame(picture(200, 100, Color.RED,
                new Rect(10, 10, 50, 60))), null));
        assertEquals(0, fromFrame.getCategory());
        // The 200x100 frame is under the limit, so the Frame path gives the rect back unchanged.
        assertEquals(new Rect(10, 10, 50, 60), fromFrame.getObjectRects()[0]);

        // An 11x40 picture is refused with 200, even though the same call on the larger pictures
        // succeeds.
        assertEquals(200, detector.detect(VisionImage.fromBitmap(picture(11, 40, Color.RED, box)), label, null));
        // A null image fails with 201 and leaves the label unused.
        assertEquals(201, detector.detect(null, label, null));
    }

    @Test
    public void labelsAVideoByItsFirstFrame() {
        String path = "/sdcard/clip.mp4";
        ShadowMediaMetadataRetriever.addFrame(path, 0, picture(320, 240, Color.GREEN, new Rect(0, 0, 160, 240)));
        Video video = new Video();
        video.setPath(path);
        // Only the detect type is set, through the builder, before labelling the video.
        LabelDetector detector = new LabelDetector(context,
                new VisionLabelConfiguration.Builder().setDetectType(2).build());
        Label label = new Label();
        assertEquals(0, detector.detectVideoTheme(video, label, null));
        assertEquals(1, label.getCategory());
        // The expected 0.5 equals the green bar's share of the frame area, 160x240 of 320x240.
        assertEquals(0.5f, label.getLabelContent().get(0).getProbability(), 0.01f);

        // The engine cannot read a video without frames; its code reaches the caller.
        video.setPath("/sdcard/missing.mp4");
        assertEquals(200, detector.detectVideoTheme(video, label, null));
        // A Video with no path set gives 201, unlike the 200 for a path without frames.
        assertEquals(201, detector.detectVideoTheme(new Video(), label, null));
    }

    @Test
    public void findsTheScene() {
        Scene scene = new Scene(0);
        Bitmap bitmap = picture(300, 200, Color.rgb(20, 200, 30), new Rect(0, 0, 300, 150));
        assertEquals(0, new SceneDetector(context).detect(VisionImage.fromBitmap(bitmap), scene, null));
        // The Scene built with type 0 is filled in by the call, so type 2 comes from this picture.
        assertEquals(2, scene.getType());
    }

    @Test
    public void findsPlaceLandmarksInLargeEnoughImages() {
        Rect box = new Rect(50, 60, 250, 280);
        List<PlaceLandMark> landmarks = new ArrayList<>();
        PlaceLandMarkDetector detector = new PlaceLandMarkDetector(context);
        assertEquals(0, detector.detect(VisionImage.fromBitmap(picture(400, 300, Color.RED, box)), landmarks, null));
        assertEquals(1, landmarks.size());
        assertEquals("red", landmarks.get(0).getName());
        assertEquals(box, landmarks.get(0).getRect());

        // A 299x500 picture is refused with 200, even though it is taller than the accepted
        // 400x300 one.
        assertEquals(200, detector.detect(VisionImage.fromBitmap(picture(299, 500, Color.RED, box)), landmarks, null));
        // A null result list gives 201, even for the picture that succeeded above.
        assertEquals(201, detector.detect(VisionImage.fromBitmap(picture(400, 300, Color.RED, box)), null, null));
    }

    @Test
    public void findsPlaceLandmarksInTheShrunkFrameOfTheOldInterface() {
        // Over 2560 px the deprecated call sends the frame shrunk to 2560 (here by half), as the
        // legacy service gets it.
        Frame frame = frame(picture(5120, 800, Color.RED, new Rect(1000, 200, 3000, 600)));
        PlaceLandMarkDetector detector = new PlaceLandMarkDetector(context);
        List<PlaceLandMark> landmarks = detector.convertResult(detector.detect(frame, null));
        // Halving 5120 to 2560 maps (1000, 200, 3000, 600) to (500, 100, 1500, 300); this path
        // leaves the rect in the shrunk frame's coordinates and does not scale it back.
        assertNear(new Rect(500, 100, 1500, 300), landmarks.get(0).getRect(), 2);
    }

    @Test
    public void findsObjectsInTheInputsOwnCoordinates() {
        // The SDK scales every input to 300x300 and sends the original size beside it.
        Rect box = new Rect(100, 200, 500, 400);
        MultiobjectDetectResult result = new MultiobjectDetectResult();
        Bitmap bitmap = picture(900, 600, Color.BLUE, box);
        // 900x600 scaled to 300x300 divides x by 3 and y by 2, so the box is sent as about (33.3,
        // 100, 166.7, 200); rounding before scaling back allows up to 3 px of error.
        assertEquals(0, new MultiobjectDetector(context).detect(VisionImage.fromBitmap(bitmap), result, null));
        List<VisionObject> objects = result.getVisionObjects();
        assertEquals(1, objects.size());
        assertEquals(2, objects.get(0).getId());
        assertNear(box, objects.get(0).getRect(), 3);
        assertEquals(201, new MultiobjectDetector(context).detect(null, result, null));
    }

    @Test
    public void findsObjectsInAnNv21Frame() {
        // 40x30 NV21: a blue box (Y 29, V 107, U 255) from 10,6 to 30,20 on white (Y 255, V and U 128).
        byte[] nv21 = new byte[40 * 30 * 3 / 2];
        // Bytes below 1200 are the Y plane, one per pixel; the rest are interleaved V,U pairs, one
        // pair per 2x2 block. For example, i = 1330 is chroma row 3, so y = 6 and x = 10: it is
        // inside the box and even, so it gets V = 107.
        for (int i = 0; i < nv21.length; i++) {
            boolean luma = i < 40 * 30;
            int x = i % 40;
            int y = luma ? i / 40 : (i / 40 - 30) * 2;
            boolean inBox = x >= 10 && x < 30 && y >= 6 && y < 20;
            nv21[i] = (byte) (!inBox ? (luma ? 255 : 128) : luma ? 29 : x % 2 == 0 ? 107 : 255);
        }
        VisionImageMetadata metadata = new VisionImageMetadata.Builder().setWidth(40).setHeight(30)
                .setFormat(VisionImageMetadata.IMAGE_FORMAT_NV21).build();
        MultiobjectDetectResult result = new MultiobjectDetectResult();
        assertEquals(0, new MultiobjectDetector(context).detect(VisionImage.fromByteArray(nv21, metadata), result,
                null));
        assertEquals(1, result.getVisionObjects().size());
        assertEquals(2, result.getVisionObjects().get(0).getId());
        // The NV21 input goes through without resizing here, so the rect must match the box
        // exactly.
        assertEquals(new Rect(10, 6, 30, 20), result.getVisionObjects().get(0).getRect());
    }

    @Test
    public void returnsTheEnginesErrorForAFrameItCannotRead() {
        // 100 bytes do not fill a 40x30 NV21 frame; the engine answers onError(200).
        VisionImageMetadata metadata = new VisionImageMetadata.Builder().setWidth(40).setHeight(30)
                .setFormat(VisionImageMetadata.IMAGE_FORMAT_NV21).build();
        MultiobjectDetectResult result = new MultiobjectDetectResult();
        // 100 bytes is far below the 1800 that a 40x30 NV21 frame needs.
        assertEquals(200, new MultiobjectDetector(context).detect(VisionImage.fromByteArray(new byte[100], metadata),
                result, null));
    }

    @Test
    public void findsTheSalientRegion() {
        SaliencyResult result = new SaliencyResult();
        Bitmap bitmap = picture(384, 192, Color.BLACK, new Rect(96, 48, 192, 144));
        assertEquals(0, new SaliencyDetector(context).detect(VisionImage.fromBitmap(bitmap), result, null));
        // The rects come as floats in left, top, right, bottom order, compared within 2 px.
        assertArrayEquals(new float[] {96, 48, 192, 144}, result.getObjectRects(), 2f);
        // The mask holds one float per pixel, 384 * 192 = 73728 values.
        assertEquals(384 * 192, result.getObjectMasks().length);
        // The index row * 384 + column is row-major: pixel (150, 100) is inside the box and must
        // be 1, and pixel (10, 10) is outside and must be 0.
        assertEquals(1f, result.getObjectMasks()[100 * 384 + 150], 0f);
        assertEquals(0f, result.getObjectMasks()[10 * 384 + 10], 0f);
        // convertResult of null returns null and does not throw.
        assertNull(new SaliencyDetector(context).convertResult(null));
    }
}
