/*
 * Tests the face jobs beyond plain detection through their Frame calls on the legacy-version
 * engine: attributes, landmarks, head pose, parsing, comparison, feature extraction and
 * clustering. Each test draws one skin-coloured box on a white picture, runs the job and checks
 * its JSON or converted result. Feature extraction needs faces in its configuration, which facesOf
 * obtains by running FaceDetector on the same frame first; the cluster test builds its groups with
 * helpers from FaceJobsTest.
 */
package com.huawei.hiai.vision.face;

import static com.huawei.hiai.vision.VisionTests.SKIN;
import static com.huawei.hiai.vision.VisionTests.picture;
import static com.huawei.hiai.vision.face.FaceJobsTest.face;
import static com.huawei.hiai.vision.face.FaceJobsTest.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.VisionTests;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.FaceAttributesInfo;
import com.huawei.hiai.vision.visionkit.face.FaceClusterConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceClusterResult;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;
import com.huawei.hiai.vision.visionkit.face.FaceFeatureConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceInfoGroup;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;
import com.huawei.hiai.vision.visionkit.image.ImageResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The face jobs through the Frame API on the older engine (legacy vision service only).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceJobsLegacyTest {
    private Context context;

    @Before
    public void connect() {
        context = VisionTests.connect(EngineApp.LEGACY_VERSION_CODE);
    }

    private static Frame frame(int width, int height, Rect face, int colour) {
        return VisionTests.frame(picture(width, height, colour, face));
    }

    @Test
    public void attributesOfEachFace() {
        FaceAttributesDetector detector = new FaceAttributesDetector(context);
        // The converted attributes carry the drawn box back as the face rect.
        JSONObject json = detector.detectFaceAttributes(frame(200, 200, new Rect(40, 60, 160, 140), SKIN), null);
        List<FaceAttributesInfo> infos = detector.convertResultEx(json);
        assertEquals(1, infos.size());
        assertEquals(new Rect(40, 60, 160, 140), infos.get(0).getFaceRect());
    }

    @Test
    public void landmarks() {
        FaceLandMarkDetector detector = new FaceLandMarkDetector(context);
        JSONObject json = detector.detectLandMark(frame(300, 300, new Rect(100, 100, 200, 200), SKIN), null);
        List<FaceLandmark> landmarks = detector.convertResult(json);
        // Five landmarks, the last being the right mouth corner at (165,180) for the box
        // (100,100,200,200): 65% across and 80% down the box.
        assertEquals(5, landmarks.size());
        assertEquals(FaceLandmark.RIGHT_MOUTH_CORNER, landmarks.get(4).getType());
        assertEquals(165, landmarks.get(4).getPosition().x);
        assertEquals(180, landmarks.get(4).getPosition().y);
    }

    @Test
    public void headPoseOfA3To4PictureOnly() {
        HeadposeDetector detector = new HeadposeDetector(context);
        // The 400x300 picture gives a head pose of -45; the same face in a 300x300 picture gives
        // result code 200.
        JSONObject json = detector.detect(frame(400, 300, new Rect(50, 100, 150, 200), SKIN), null);
        assertEquals(-45, detector.convertResult(json).getHeadpose());
        json = detector.detect(frame(300, 300, new Rect(50, 100, 150, 200), SKIN), null);
        assertEquals(200, detector.getResultCode(json));
    }

    @Test
    public void parsingMaskAtTheInputSize() {
        Frame frame = frame(200, 100, new Rect(40, 20, 80, 60), SKIN);
        // The parsing bitmap has the input's width of 200, and pixel (50,30), inside the box
        // (40,20,80,60), is black.
        ImageResult result = new FaceParsing(context).doFaceParsing(frame, null);
        assertEquals(0, result.getResultCode());
        assertEquals(200, result.getBitmap().getWidth());
        assertEquals(Color.BLACK, result.getBitmap().getPixel(50, 30));
    }

    @Test
    public void comparesTwoFaces() {
        FaceComparator comparator = new FaceComparator(context);
        Frame face = frame(300, 300, new Rect(100, 80, 200, 220), SKIN);
        // Two frames with differently placed boxes are judged the same person; a null second frame
        // gives result code 201.
        JSONObject json = comparator.faceCompare(face, frame(300, 300, new Rect(60, 40, 160, 180), SKIN), null);
        assertTrue(comparator.convertResult(json).isSamePerson());
        assertEquals(201, comparator.getResultCode(comparator.faceCompare(face, null, null)));
    }

    /** A feature configuration holding the faces found in the frame. */
    private FaceFeatureConfiguration facesOf(Frame frame) {
        FaceDetector faceDetector = new FaceDetector(context);
        FaceFeatureConfiguration configuration = new FaceFeatureConfiguration();
        // Detection runs on the same frame, and its converted faces become the configuration's
        // faces.
        configuration.setFaces(faceDetector.convertResult(faceDetector.detect(frame, null)));
        return configuration;
    }

    @Test
    public void extractsOneFeaturePerConfiguredFaceAndNeedsAFace() {
        Frame frame = frame(300, 300, new Rect(100, 80, 200, 220), SKIN);
        FaceFeatureConfiguration configuration = facesOf(frame);
        FaceFeatureExtractor extractor = new FaceFeatureExtractor(context);
        // With no configuration of faces the extractor answers 200; once the faces are set, one
        // feature comes back per configured face.
        assertEquals(200, extractor.getResultCode(extractor.extract(frame, null)));
        extractor.setFaceFeatureConfiguration(configuration);
        List<FaceFeature> features = extractor.convertResult(extractor.extract(frame, null));
        assertEquals(1, features.size());
        // The exact values are compared through Arrays.toString, so any change in the feature
        // values or their float formatting fails the test.
        assertEquals("[0.78, 0.59, 0.47, 1.0]", Arrays.toString(features.get(0).getFeature()));
    }

    @Test
    public void extractsTheSameFeatureAgainFromAResizedFrame() {
        // The frame's long side is over 2560, so it is sent at 2560/3200 = 0.8 with its faces scaled to match.
        Frame frame = frame(3200, 300, new Rect(1000, 50, 1500, 250), SKIN);
        // Detection returns the box in input coordinates, so the configuration holds
        // (1000,50,1500,250); at 0.8 that box is sent as (800,40,1200,200).
        FaceFeatureConfiguration configuration = facesOf(frame);
        FaceFeatureExtractor extractor = new FaceFeatureExtractor(context);
        extractor.setFaceFeatureConfiguration(configuration);
        List<FaceFeature> first = extractor.convertResult(extractor.extract(frame, null));
        List<FaceFeature> second = extractor.convertResult(extractor.extract(frame, null));
        // After two extractions the configuration's box is unchanged and both features match, so
        // scaling for a call must leave the configured faces as they were.
        assertEquals(new Rect(1000, 50, 1500, 250), configuration.getFaces().get(0).getFaceRect());
        assertEquals(Arrays.toString(first.get(0).getFeature()), Arrays.toString(second.get(0).getFeature()));
    }

    @Test
    public void clustersEqualFeaturesTogether() {
        FaceClusterConfiguration configuration = new FaceClusterConfiguration();
        // One unclustered group of faces a, b and c, where a and c share the value 0.1 and b has
        // 0.5.
        configuration.setGroups(new ArrayList<>(Arrays.asList(
                group(FaceInfoGroup.UNCLUSTERED_GROUP, face("a", 0.1f), face("b", 0.5f), face("c", 0.1f)))));
        FaceCluster cluster = new FaceCluster(context);
        cluster.setFaceClusterConfiguration(configuration);
        // cluster takes no frame and works only from the configured groups; convertResult gives
        // one result per face.
        List<FaceClusterResult> results = cluster.convertResult(cluster.cluster());
        StringBuilder groups = new StringBuilder();
        for (FaceClusterResult result : results) {
            groups.append(result.getFaceId()).append(result.getGroupId());
        }
        // a and c share group 0 and b gets group 1, joined in result order as "a0b1c0".
        assertEquals("a0b1c0", groups.toString());
    }
}
