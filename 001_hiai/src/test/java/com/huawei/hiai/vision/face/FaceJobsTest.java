/*
 * Runs each face job of the SDK against the engine stub in Robolectric, using white pictures with
 * one coloured box as the face. Every test first connects to the plugin engine in connect, then
 * calls one detector with a VisionImage and a null callback, and checks the returned code and the
 * filled list or result object. Two tests use a 2560-wide picture, so the SDK sends a half-size
 * copy and must map results back to the input. extractorFor chains face detection into a feature
 * configuration, and face and group build the inputs for clustering.
 */
package com.huawei.hiai.vision.face;

import static com.huawei.hiai.vision.VisionTests.SKIN;
import static com.huawei.hiai.vision.VisionTests.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.VisionTests;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceAttributesInfo;
import com.huawei.hiai.vision.visionkit.face.FaceClusterConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceClusterResult;
import com.huawei.hiai.vision.visionkit.face.FaceCompareResult;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;
import com.huawei.hiai.vision.visionkit.face.FaceFeatureConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceInfo;
import com.huawei.hiai.vision.visionkit.face.FaceInfoGroup;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;
import com.huawei.hiai.vision.visionkit.face.HeadPoseResult;
import com.huawei.hiai.vision.visionkit.image.ImageResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The face jobs through the VisionImage API on the plugin engine.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceJobsTest {
    /**
     * Set anew before every test by connect; every detector in these tests is built on it.
     */
    private Context context;

    @Before
    public void connect() {
        // Binds the engine stub at its plugin version, so the face jobs go through the plugin
        // service.
        context = VisionTests.connect(EngineApp.PLUGIN_VERSION_CODE);
    }

    /** A white picture with a face of the given colour drawn as a box. */
    private static VisionImage image(int width, int height, Rect face, int colour) {
        // picture takes the two sides, then the box colour, then the box to draw.
        return VisionImage.fromBitmap(picture(width, height, colour, face));
    }

    @Test
    public void attributesOfEachFace() {
        List<FaceAttributesInfo> infos = new ArrayList<>();
        // With a null callback the call runs synchronously: the code is returned and infos is
        // filled before it returns.
        int code = new FaceAttributesDetector(context)
                .detectFaceAttributes(image(200, 200, new Rect(40, 60, 160, 140), SKIN), infos, null);
        assertEquals(0, code);
        assertEquals(1, infos.size());
        // The face rect must come back exactly as drawn, 40,60 to 160,140.
        assertEquals(new Rect(40, 60, 160, 140), infos.get(0).getFaceRect());
        assertEquals(1, infos.get(0).getEmotion());
    }

    @Test
    public void landmarksAndParsingComeBackAtTheInputSizeWhenTheEngineScaled() {
        // 2560 wide is twice the engine's largest side, so the SDK sends a half-size picture.
        VisionImage image = image(2560, 400, new Rect(1000, 100, 1400, 300), SKIN);
        List<FaceLandmark> landmarks = new ArrayList<>();
        assertEquals(0, new FaceLandMarkDetector(context).detectLandMark(image, landmarks, null));
        assertEquals(5, landmarks.size());
        assertEquals(FaceLandmark.LEFT_EYE, landmarks.get(0).getType());
        // The eye is checked in the 2560 x 400 input's coordinates: 1120 lies in the box's
        // 1000..1400 and 170 in its 100..300, and the delta of 2 allows for doubling results taken
        // from the half-size copy.
        assertEquals(1120, landmarks.get(0).getPositionF().x, 2);
        assertEquals(170, landmarks.get(0).getPositionF().y, 2);

        ImageResult parsing = new ImageResult();
        assertEquals(0, new FaceParsing(context).doFaceParsing(image, parsing, null));
        // The parsing mask must be scaled back to the full 2560 x 400, black inside the face box
        // at 1200,200 and white outside it at 500,200.
        assertEquals(2560, parsing.getBitmap().getWidth());
        assertEquals(400, parsing.getBitmap().getHeight());
        assertEquals(Color.BLACK, parsing.getBitmap().getPixel(1200, 200));
        assertEquals(Color.WHITE, parsing.getBitmap().getPixel(500, 200));
    }

    @Test
    public void headPoseOfA3To4PictureOnly() {
        HeadposeDetector detector = new HeadposeDetector(context);
        HeadPoseResult pose = new HeadPoseResult();
        assertEquals(0, detector.detect(image(400, 300, new Rect(250, 100, 350, 200), SKIN), pose, null));
        // A box right of centre in a 400 x 300 picture is expected to read as 45, with full
        // confidence.
        assertEquals(45, pose.getHeadpose());
        assertEquals(1f, pose.getConfidence(), 0.01f);
        // The same box in a square 400 x 400 picture gives 200 instead, as only the 3 to 4 shape
        // is accepted.
        assertEquals(200, detector.detect(image(400, 400, new Rect(250, 100, 350, 200), SKIN), pose, null));
    }

    @Test
    public void comparesTwoFaces() {
        FaceComparator comparator = new FaceComparator(context);
        VisionImage face = image(300, 300, new Rect(100, 80, 200, 220), SKIN);
        FaceCompareResult result = new FaceCompareResult();
        // The second box has the same 100 x 140 size and colour in another place, which must count
        // as the same person with a score near 1.
        assertEquals(0, comparator.faceCompare(face, image(300, 300, new Rect(60, 40, 160, 180), SKIN), result, null));
        assertTrue(result.isSamePerson());
        assertEquals(1f, result.getSocre(), 0.01f);
        // A smaller blue box must not match the skin-coloured face.
        assertEquals(0, comparator.faceCompare(face, image(300, 300, new Rect(60, 40, 120, 100), Color.BLUE),
                result, null));
        assertFalse(result.isSamePerson());
        // A null second image gives 201.
        assertEquals(201, comparator.faceCompare(face, null, result, null));
    }

    /** Detects the faces of the image into the list and returns an extractor configured with them. */
    private FaceFeatureExtractor extractorFor(VisionImage image, List<Face> faces) {
        // Fails the calling test unless detection succeeds; the same list then feeds the
        // configuration, so callers can read the detected rects afterwards.
        assertEquals(0, new FaceDetector(context).detect(image, faces, null));
        FaceFeatureConfiguration configuration = new FaceFeatureConfiguration();
        configuration.setFaces(faces);
        FaceFeatureExtractor extractor = new FaceFeatureExtractor(context);
        extractor.setFaceFeatureConfiguration(configuration);
        return extractor;
    }

    @Test
    public void extractsOneFeaturePerConfiguredFace() {
        VisionImage image = image(300, 300, new Rect(100, 80, 200, 220), SKIN);
        List<Face> faces = new ArrayList<>();
        // The configuration holds the face found in this same image, so extract has exactly one
        // face to describe.
        FaceFeatureExtractor extractor = extractorFor(image, faces);
        List<FaceFeature> features = new ArrayList<>();
        assertEquals(0, extractor.extract(image, features, null));
        assertEquals(1, features.size());
        // The four values are compared as text, so any change in the returned feature values or
        // their rounding fails here.
        assertEquals("[0.78, 0.59, 0.47, 1.0]", Arrays.toString(features.get(0).getFeature()));
    }

    @Test
    public void extractsTheSameFeatureAgainWhenTheEngineScaled() {
        // 2560 wide is twice the engine's largest side, so the configured face is sent at half size.
        VisionImage image = image(2560, 400, new Rect(1000, 100, 1400, 300), SKIN);
        List<Face> faces = new ArrayList<>();
        FaceFeatureExtractor extractor = extractorFor(image, faces);
        List<FaceFeature> features = new ArrayList<>();
        assertEquals(0, extractor.extract(image, features, null));
        // Extracting twice from one extractor must give equal features and leave the configured
        // face rect at full size, so the halving for the engine must not be written back into the
        // faces list.
        assertEquals(0, extractor.extract(image, features, null));
        assertEquals(new Rect(1000, 100, 1400, 300), faces.get(0).getFaceRect());
        assertEquals(Arrays.toString(features.get(0).getFeature()), Arrays.toString(features.get(1).getFeature()));
    }

    @Test
    public void clustersEqualFeaturesTogether() {
        // Group 0 already holds a and b; c and d start unclustered. c shares b's feature value
        // 0.5, so it is expected in group 0, while d at 0.9 matches no one and gets the next id,
        // 1.
        FaceInfoGroup known = group(0, face("a", 0.1f), face("b", 0.5f));
        FaceInfoGroup fresh = group(FaceInfoGroup.UNCLUSTERED_GROUP, face("c", 0.5f), face("d", 0.9f));
        FaceClusterConfiguration configuration = new FaceClusterConfiguration();
        configuration.setGroups(new ArrayList<>(Arrays.asList(known, fresh)));
        FaceCluster cluster = new FaceCluster(context);
        cluster.setFaceClusterConfiguration(configuration);
        List<FaceClusterResult> results = new ArrayList<>();
        assertEquals(0, cluster.cluster(results, null));
        StringBuilder groups = new StringBuilder();
        for (FaceClusterResult result : results) {
            // Joins id and group for each result, so the string also fixes the order a, b, c, d.
            groups.append(result.getFaceId()).append(result.getGroupId());
        }
        assertEquals("a0b0c0d1", groups.toString());
    }

    /**
     * The feature holds the same number twice, so equal inputs give equal features.
     */
    static FaceInfo face(String id, float feature) {
        FaceInfo face = new FaceInfo();
        face.setFaceId(id);
        face.setFeature(new float[] {feature, feature});
        return face;
    }

    /**
     * Copies the faces into a fresh ArrayList, since the list from Arrays.asList cannot grow or
     * shrink.
     */
    static FaceInfoGroup group(int id, FaceInfo... faces) {
        FaceInfoGroup group = new FaceInfoGroup();
        group.setGroupId(id);
        group.setFaceInfos(new ArrayList<>(Arrays.asList(faces)));
        return group;
    }
}
