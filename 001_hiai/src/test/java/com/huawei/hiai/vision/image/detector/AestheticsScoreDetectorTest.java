/*
 * Tests the aesthetics detector against the stub engine connected at the plugin version code. It
 * covers single-image scoring, in-process video scoring, and cover and summary extraction from
 * video files. Each test builds synthetic inputs with the VisionTests helpers picture, frame and
 * video. It checks the calls that return a code and fill a result object, and the older calls
 * whose JSON is read back through the convert methods. setUp runs before every test, so each test
 * gets its own context and detector from VisionTests.connect.
 */
package com.huawei.hiai.vision.image.detector;

import static com.huawei.hiai.vision.VisionTests.frame;
import static com.huawei.hiai.vision.VisionTests.picture;
import static com.huawei.hiai.vision.VisionTests.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Pair;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.VisionTests;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.detector.AEVideoResult;
import com.huawei.hiai.vision.visionkit.image.detector.AeVisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoSummerization;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AestheticsScoreDetector on the engine with the plugin service.
 */
@RunWith(RobolectricTestRunner.class)
public class AestheticsScoreDetectorTest {
    private Context context;

    private AestheticsScoreDetector detector;

    @Before
    public void setUp() {
        // The version code chooses which stub engine the context talks to; the legacy test classes
        // connect at LEGACY_VERSION_CODE instead.
        context = VisionTests.connect(EngineApp.PLUGIN_VERSION_CODE);
        detector = new AestheticsScoreDetector(context);
    }

    @Test
    public void scoresAnImageOnBothInterfaces() {
        Bitmap bitmap = picture(300, 200, Color.rgb(230, 80, 40), new Rect(90, 40, 210, 160));
        AestheticsScore score = new AestheticsScore();
        // With a null callback the result is read straight from score after the call, and 0 is the
        // success code.
        assertEquals(0, detector.detectImage(VisionImage.fromBitmap(bitmap), score, null));
        assertTrue(score.getScore() > 0);
        // The VisionImage result and the Frame result must match exactly, since the delta is 0, so
        // any difference in how the two paths prepare the bitmap would show here.
        assertEquals(score.getScore(), detector.convertResult(detector.detect(frame(bitmap), null)).getScore(), 0f);
    }

    @Test
    public void scoresAVideoInProcessAndRefusesAClipUnderFiveSeconds() throws IOException {
        // Only the process mode is set through the builder; the test name treats mode 0 as
        // in-process.
        AestheticsScoreDetector inProcess = new AestheticsScoreDetector(context,
                new AeVisionConfiguration.Builder().setProcessMode(0).build());
        List<AestheticsScore> scores = new ArrayList<>();
        assertEquals(0, inProcess.detectVideo(video(context, "clip", 6000), scores, null));
        // A 6000 ms clip yields 18 scores, one about every 334 ms from 0: the last is at 17 * 334
        // = 5678 ms, and an 18th step would land at 6012, past the end.
        assertEquals(18, scores.size());
        assertEquals(17 * 334, scores.get(17).getFrameTimeStamp());
        // 4999 ms is one millisecond under five seconds, and the call returns 200 instead of 0
        // without needing a result list.
        assertEquals(200, inProcess.detectVideo(video(context, "short", 4999), new ArrayList<>(), null));
    }

    @Test
    public void findsCoversWithinTheVideo() throws IOException {
        Video video = video(context, "cover", 9000);
        String[] paths = {video.getPath()};
        AEVideoResult result = new AEVideoResult();
        // The same AEVideoResult is reused across three request codes; each code fills a different
        // part, read by the getter that follows it.
        assertEquals(0, detector.getCover(paths, result, 131093, null));
        long cover = result.getVideoStaticCover();
        assertTrue(cover >= 0 && cover < 9000);
        assertEquals(0, detector.getCover(paths, result, 131094, null));
        Pair<Long, Long> live = result.getVideoLiveCover();
        // The live cover is a span of exactly 3000 ms that must end by 9000, so its start can be
        // at most 6000.
        assertTrue(live.first >= 0 && live.second == live.first + 3000 && live.second <= 9000);
        assertEquals(0, detector.getCover(paths, result, 131095, null));
        AestheticVideoSummerization summary = result.getVideoSummerization().get(0);
        assertTrue(summary.getStartFrameTimeStamp() >= 0 && summary.getEndFrameTimeStamp() <= 9000);

        // The deprecated calls go through the plugin and come back in the legacy JSON.
        assertEquals(cover, (long) detector.convertVideoSummaryResult(
                detector.getVideoStaticCover(video, null)).getVideoStaticCover());
        // Pair equality compares both ends, so the deprecated path must give the same start and
        // end as getCover.
        assertEquals(live, detector.convertVideoSummaryResult(
                detector.getVideoLiveCover(video, null)).getVideoLiveCover());
        // Only the end stamp of the first summary entry is compared between the two paths.
        assertEquals(summary.getEndFrameTimeStamp(), detector.convertVideoSummaryResult(detector.getVideoSummerization(
                new Video[] {video}, null)).getVideoSummerization().get(0).getEndFrameTimeStamp());
    }

    @Test
    public void summarisesClipsWhoseTotalReachesFiveSeconds() throws IOException {
        // The 5 s minimum is on the total: a 3 s clip passes when a 4 s clip follows it.
        String[] paths = {video(context, "first", 3000).getPath(), video(context, "second", 4000).getPath()};
        AEVideoResult result = new AEVideoResult();
        assertEquals(0, detector.getCover(paths, result, 131095, null));
        // One summary entry comes back for each input path, so two clips give two entries.
        assertEquals(2, result.getVideoSummerization().size());
        // The first clip alone is 3000 ms, under the five-second total, so the same request code
        // now returns 200.
        assertEquals(200, detector.getCover(new String[] {paths[0]}, result, 131095, null));
    }
}
