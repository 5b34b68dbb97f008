/*
 * Runs video detection against the stub engine at its legacy version. It covers a multi-task
 * detector asked for face groups and aesthetics scores, one given no tasks, and the aesthetics
 * detector's own video path ending in a stop. setUp connects the context, builds the video and
 * keeps its file, and every test reuses these three fields. The stub frame answers are registered
 * against that file.
 */
package com.huawei.hiai.vision.video;

import static com.huawei.hiai.vision.VisionTests.SKIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.huawei.hiai.stub.AestheticsAnswers;
import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.VisionTests;
import com.huawei.hiai.vision.image.detector.AestheticsScoreDetector;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.video.VideoFaceGroup;
import com.huawei.hiai.vision.visionkit.video.VideoMultiConfiguration;
import com.huawei.hiai.vision.visionkit.video.VideoTrack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * VideoMultiDetector and the stop of a video detection, on the older engine.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMultiDetectorTest {
    private Context context;

    private File file;

    private Video video;

    @Before
    public void setUp() throws IOException {
        // Connects to the engine at its legacy version code, so every detector built from this
        // context talks to that stub.
        context = VisionTests.connect(EngineApp.LEGACY_VERSION_CODE);
        video = VisionTests.video(context, "multi", 6000);
        file = new File(video.getPath());
    }

    @Test
    public void findsFaceGroupsAndScores() throws IOException {
        // One 640x360 frame with a SKIN region at (200, 80)-(320, 240) is registered at two
        // timestamps of the file. The face group and its track are expected to come from that
        // single region.
        Bitmap frame = VisionTests.picture(640, 360, SKIN, new Rect(200, 80, 320, 240));
        AestheticsAnswers.describeFrame(file, 334, frame);
        AestheticsAnswers.describeFrame(file, 668, frame);
        VideoMultiConfiguration configuration = new VideoMultiConfiguration();
        configuration.setTaskList(Arrays.asList("faces", "aestheticsScoreList"));
        VideoMultiDetector detector = new VideoMultiDetector(context);
        detector.setVideoMultiConfiguration(configuration);

        // Both tasks run in one detect call. convertResult then takes each task's part out of the
        // same JSON by the task name set in the task list.
        JSONObject result = detector.detect(video, null);
        List<VideoFaceGroup> groups = detector.convertResult(result, "faces");
        assertEquals(1, groups.size());
        VideoTrack track = groups.get(0).getTracks().get(0);
        // The track spans the two registered frames, starting at 334 and ending at 668. Its second
        // frame (index 1) holds the region drawn above.
        assertEquals(334, track.getStartFrameTimestamp());
        assertEquals(668, track.getEndFrameTimestamp());
        assertEquals(new Rect(200, 80, 320, 240), track.getFrames().get(1).getFace().getFaceRect());
        List<AestheticsScore> scores = detector.convertResult(result, "aestheticsScoreList");
        assertEquals(18, scores.size());
        assertTrue(detector.stopDetect());
    }

    @Test
    public void refusesAConfigurationWithoutTasks() {
        VideoMultiDetector detector = new VideoMultiDetector(context);
        detector.setVideoMultiConfiguration(new VideoMultiConfiguration());
        // The configuration is empty, with no task list set. The test expects result code 200,
        // read back from the detect JSON with getResultCode.
        assertEquals(200, detector.getResultCode(detector.detect(video, null)));
    }

    @Test
    public void scoresAndStopsAVideoOnTheOlderEngine() {
        AestheticsScoreDetector detector = new AestheticsScoreDetector(context);
        List<AestheticsScore> scores = new ArrayList<>();
        // detectVideo fills the caller's list and returns 0. The 18 scores match the count the
        // multi-task run gives for the same video.
        assertEquals(0, detector.detectVideo(video, scores, null));
        assertEquals(18, scores.size());
        assertTrue(detector.stopDetectVideo(new Video[] {video}, 131092));
    }
}
