package com.huawei.hiai.vision.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.huawei.hiai.stub.AestheticsAnswers;
import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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
        EngineApp.install(EngineApp.LEGACY_VERSION_CODE);
        context = RuntimeEnvironment.getApplication();
        VisionBase.init(context, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
            }

            @Override
            public void onServiceDisconnect() {
            }
        });
        ShadowLooper.idleMainLooper();
        file = new File(context.getCacheDir(), "multi.mp4");
        byte[] bytes = new byte[4096];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i / 16);
        }
        Files.write(file.toPath(), bytes);
        AestheticsAnswers.describeVideo(file, 6000, 640, 360);
        video = new Video();
        video.setPath(file.getPath());
    }

    @Test
    public void findsFaceGroupsAndScores() throws IOException {
        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 150, 120));
        new Canvas(frame).drawRect(new Rect(200, 80, 320, 240), paint);
        AestheticsAnswers.describeFrame(file, 334, frame);
        AestheticsAnswers.describeFrame(file, 668, frame);
        VideoMultiConfiguration configuration = new VideoMultiConfiguration();
        configuration.setTaskList(Arrays.asList("faces", "aestheticsScoreList"));
        VideoMultiDetector detector = new VideoMultiDetector(context);
        detector.setVideoMultiConfiguration(configuration);

        JSONObject result = detector.detect(video, null);
        List<VideoFaceGroup> groups = detector.convertResult(result, "faces");
        assertEquals(1, groups.size());
        VideoTrack track = groups.get(0).getTracks().get(0);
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
        assertEquals(200, detector.getResultCode(detector.detect(video, null)));
    }

    @Test
    public void scoresAndStopsAVideoOnTheOlderEngine() {
        AestheticsScoreDetector detector = new AestheticsScoreDetector(context);
        List<AestheticsScore> scores = new ArrayList<>();
        assertEquals(0, detector.detectVideo(video, scores, null));
        assertEquals(18, scores.size());
        assertTrue(detector.stopDetectVideo(new Video[] {video}, 131092));
    }
}
