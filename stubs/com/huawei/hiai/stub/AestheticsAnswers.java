/*
 * Part of the stand-in engine app for Robolectric runs: the answers of the aesthetics and video detectors.
 * An image's score comes from its contrast against the white ground and the saturation of its
 * colour; a video's scores come from its file's bytes, one per third of a second of its duration;
 * covers and summaries are spans around its best-scored moment; the faces of a video are found in
 * the frames that the media framework decodes from it. The media framework is Robolectric's
 * ShadowMediaMetadataRetriever: describeVideo and describeFrame give it what a phone would read
 * from the file.
 */
package com.huawei.hiai.stub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The aesthetics and video area of the stand-in vision engine.
 */
public final class AestheticsAnswers implements Answers {
    private static final int IMAGE_API = 656385;

    private static final int VIDEO_API = 656386;

    private static final int COVER_API = 656387;

    private static final int IMAGE_TYPE = 131074;

    private static final int VIDEO_TYPE = 131092;

    private static final int STATIC_COVER = 131093;

    private static final int LIVE_COVER = 131094;

    private static final int SUMMARY = 131095;

    private static final int MULTI_TYPE = 327690;

    /** A score every third of a second, the frame step that the SDK's AEModelConfiguration names. */
    private static final long STEP_MS = 334;

    /** Default live cover and longest summary, in seconds, as AEModelConfiguration's defaults. */
    private static final int LIVE_COVER_SECONDS = 3;

    private static final int SUMMARY_MAX_SECONDS = 15;

    private static final int SUMMARY_MIN_SECONDS = 1;

    private static final int CANNOT_READ = 200;

    /**
     * Gives Robolectric's media framework a video file's duration and frame size, as a phone reads
     * them from the file: any descriptor of a file with these bytes reads them.
     *
     * @param file the video file, already written
     * @param durationMs its duration
     * @param width its frame width
     * @param height its frame height
     */
    public static void describeVideo(File file, long durationMs, int width, int height) throws IOException {
        DataSource.setFileDescriptorTransform((fd, offset) -> key(fd));
        String key = key(Files.readAllBytes(file.toPath()));
        ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                String.valueOf(height));
    }

    /**
     * Gives Robolectric's media framework the frame that a video file shows at a time.
     *
     * @param file the video file, already described
     * @param timeMs the frame's time, a multiple of a third of a second (334 ms)
     * @param frame the picture
     */
    public static void describeFrame(File file, long timeMs, Bitmap frame) throws IOException {
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(key(Files.readAllBytes(file.toPath()))),
                timeMs * 1000, frame);
    }

    @Override
    public boolean run(int apiId, Bundle input, IHiAIVisionCallback callback) throws RemoteException {
        Object answer;
        try {
            switch (apiId) {
                case IMAGE_API:
                    answer = score(ImageFacts.of(input.getParcelable("bitmap_input")));
                    break;
                case VIDEO_API:
                    answer = scores(new Clip(input.getStringArray("video_input")[0]));
                    break;
                case COVER_API:
                    answer = cover(input.getInt("ae_type"), input.getStringArray("video_input"), new JSONObject());
                    break;
                default:
                    return false;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (answer == null) {
            callback.onError(CANNOT_READ);
            return true;
        }
        Bundle result = new Bundle();
        result.putString("ae_result", answer.toString());
        callback.onResult(result);
        return true;
    }

    @Override
    public AnnotateResult detect(LegacyCall call) {
        int type = call.type();
        try {
            JSONObject params = call.feature.getParameters() == null ? new JSONObject()
                    : new JSONObject(call.feature.getParameters());
            JSONObject result;
            switch (call.method + type) {
                case "visionDetectImage" + IMAGE_TYPE:
                    result = new JSONObject().put("aestheticsScore", score(ImageFacts.of(call.bitmap)));
                    break;
                case "visionDetectVideoScore" + VIDEO_TYPE:
                    JSONArray scores = scores(new Clip(call.paths[0]));
                    result = scores == null ? null : new JSONObject().put("aestheticsScoreList", scores);
                    break;
                case "visionGetVideoCover" + STATIC_COVER:
                case "visionGetVideoCover" + LIVE_COVER:
                case "visionGetVideoCover" + SUMMARY:
                    result = cover(type, call.paths, params);
                    break;
                case "visionDetectVideo" + MULTI_TYPE:
                    result = multi(new Clip(call.paths[0]), params.optJSONArray("mTaskList"));
                    break;
                case "visionStopDetectVideo" + VIDEO_TYPE:
                case "visionStopDetectVideo" + STATIC_COVER:
                case "visionStopDetectVideo" + LIVE_COVER:
                case "visionStopDetectVideo" + SUMMARY:
                case "visionStopDetectVideo" + MULTI_TYPE:
                    // Each detection has finished when its call returns: the stop is accepted.
                    result = new JSONObject();
                    break;
                default:
                    return null;
            }
            result = result == null ? new JSONObject().put("resultCode", CANNOT_READ) : result.put("resultCode", 0);
            return new AnnotateResult(result.toString(), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An image's score: its contrast against the white ground and the saturation of its colour. */
    private static JSONObject score(ImageFacts facts) throws JSONException {
        int color = facts.meanColor;
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        float contrast = 1 - (0.299f * r + 0.587f * g + 0.114f * b) / 255;
        int max = Math.max(r, Math.max(g, b));
        float saturation = max == 0 ? 0 : (float) (max - Math.min(r, Math.min(g, b))) / max;
        return new JSONObject().put("score", Math.round(1000 * (contrast + saturation) / 2) / 10f)
                .put("frameTimeStamp", 0);
    }

    /** A video's scores, one a step: the mean of its bytes in that step's share of the file, 0 to 100. */
    private static JSONArray scores(Clip clip) throws JSONException {
        if (clip.scores == null) {
            return null;
        }
        JSONArray scores = new JSONArray();
        for (int i = 0; i < clip.scores.length; i++) {
            scores.put(new JSONObject().put("score", clip.scores[i]).put("frameTimeStamp", i * STEP_MS));
        }
        return scores;
    }

    /**
     * A cover answer: the static cover at the best-scored step of the first video, the live cover a
     * span of the requested length from it, the summary a span from the best step of each video, half
     * the video long within the requested shortest and longest summary (all kept inside the video).
     */
    private static JSONObject cover(int type, String[] paths, JSONObject params) throws JSONException {
        JSONObject cover = new JSONObject();
        Clip first = new Clip(paths[0]);
        if (first.scores == null) {
            return null;
        }
        if (type == STATIC_COVER) {
            cover.put("videoStaticCover", first.best() * STEP_MS);
        } else if (type == LIVE_COVER) {
            JSONObject conf = params.optJSONObject("mLiveCoverConf");
            int seconds = conf == null ? LIVE_COVER_SECONDS : conf.optInt("mLiveCoverMaxLen", LIVE_COVER_SECONDS);
            long[] span = first.span(seconds * 1000L);
            cover.put("videoLiveCover", new JSONObject().put("startFrameTimeStamp", span[0])
                    .put("endFrameTimeStamp", span[1]));
        } else {
            JSONObject conf = params.optJSONObject("mSummerizationConf");
            int max = conf == null ? SUMMARY_MAX_SECONDS : conf.optInt("mSummerizationMaxLen", SUMMARY_MAX_SECONDS);
            int min = conf == null ? SUMMARY_MIN_SECONDS : conf.optInt("mSummerizationMinLen", SUMMARY_MIN_SECONDS);
            JSONArray summaries = new JSONArray();
            for (String path : paths) {
                Clip clip = new Clip(path);
                if (clip.scores == null) {
                    return null;
                }
                long[] span = clip.span(Math.max(min, Math.min(max, clip.durationMs / 2000)) * 1000L);
                summaries.put(new JSONObject().put("videoPath", path).put("startFrameTimeStamp", span[0])
                        .put("endFrameTimeStamp", span[1]));
            }
            cover.put("videoSummerization", summaries);
        }
        return cover;
    }

    /**
     * The video multi-detection answer for the requested tasks. A face track is a run of steps whose
     * frames show a face; "faces" and "facefeatures" give each track a group of its own,
     * "faceCluster" groups the tracks whose faces have the same colour.
     */
    private static JSONObject multi(Clip clip, JSONArray tasks) throws JSONException {
        if (clip.scores == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            String task = tasks.getString(i);
            switch (task) {
                case "faces":
                case "facefeatures":
                    JSONArray groups = new JSONArray();
                    for (Track track : clip.tracks()) {
                        groups.put(new JSONObject().put("groupId", track.id)
                                .put("tracks", new JSONArray().put(track.json("facefeatures".equals(task)))));
                    }
                    result.put(task, groups);
                    break;
                case "faceCluster":
                    Map<Integer, JSONArray> byColor = new LinkedHashMap<>();
                    for (Track track : clip.tracks()) {
                        byColor.computeIfAbsent(track.color, c -> new JSONArray()).put(track.json(false));
                    }
                    JSONArray clusters = new JSONArray();
                    for (JSONArray tracks : byColor.values()) {
                        clusters.put(new JSONObject().put("groupId", clusters.length()).put("tracks", tracks));
                    }
                    result.put(task, clusters);
                    break;
                case "aestheticsScoreList":
                    result.put(task, scores(clip));
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /** The key under which the media framework keeps what it reads from a file with these bytes. */
    private static String key(byte[] bytes) {
        try {
            StringBuilder key = new StringBuilder("video:");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key of the file behind a descriptor, read without moving the descriptor's position. */
    private static String key(FileDescriptor fd) {
        try {
            FileChannel channel = new FileInputStream(fd).getChannel();
            ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
            while (bytes.hasRemaining() && channel.read(bytes, bytes.position()) >= 0) {
                continue;
            }
            return key(bytes.array());
        } catch (IOException e) {
            return fd.toString();
        }
    }

    /**
     * A video as the engine reads it: its duration from the media framework and its scores from the
     * file's bytes; scores is null when the file or its duration cannot be read.
     */
    private static final class Clip {
        final String path;

        long durationMs;

        float[] scores;

        Clip(String path) {
            this.path = path;
            try (FileInputStream in = new FileInputStream(path)) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(in.getFD());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                if (duration == null) {
                    return;
                }
                durationMs = Long.parseLong(duration);
                byte[] bytes = Files.readAllBytes(new File(path).toPath());
                int steps = (int) ((durationMs + STEP_MS - 1) / STEP_MS);
                scores = new float[steps];
                for (int i = 0; i < steps; i++) {
                    int from = (int) ((long) bytes.length * i / steps);
                    int to = (int) ((long) bytes.length * (i + 1) / steps);
                    long sum = 0;
                    for (int j = from; j < to; j++) {
                        sum += bytes[j] & 0xff;
                    }
                    scores[i] = to > from ? Math.round(1000f * sum / (to - from) / 255) / 10f : 0;
                }
            } catch (IOException | RuntimeException e) {
                scores = null;
            }
        }

        /** The best-scored step (the first of equals). */
        int best() {
            int best = 0;
            for (int i = 1; i < scores.length; i++) {
                if (scores[i] > scores[best]) {
                    best = i;
                }
            }
            return best;
        }

        /** A span of a length, as near the best step as fits in the video: start and end in ms. */
        long[] span(long lengthMs) {
            long length = Math.min(lengthMs, durationMs);
            long start = Math.max(0, Math.min(best() * STEP_MS, durationMs - length));
            return new long[] {start, start + length};
        }

        /** The face tracks in the frames that the media framework decodes at each step. */
        List<Track> tracks() throws JSONException {
            List<Track> tracks = new ArrayList<>();
            Track current = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try (FileInputStream in = new FileInputStream(path)) {
                retriever.setDataSource(in.getFD());
                for (int i = 0; i < scores.length; i++) {
                    Bitmap frame = retriever.getFrameAtTime(i * STEP_MS * 1000,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    ImageFacts facts = frame == null ? null : ImageFacts.of(frame);
                    if (facts == null || facts.box == null) {
                        current = null;
                        continue;
                    }
                    if (current == null || current.color != facts.meanColor) {
                        current = new Track(tracks.size(), facts.meanColor);
                        tracks.add(current);
                    }
                    current.add(i, FaceAnswers.faces(facts).getJSONObject(0));
                }
                retriever.release();
            } catch (IOException e) {
                return tracks;
            }
            return tracks;
        }
    }

    /** A face track: the frames in a row that show a face of one colour. */
    private static final class Track {
        final int id;

        final int color;

        final List<Integer> steps = new ArrayList<>();

        final List<JSONObject> faces = new ArrayList<>();

        Track(int id, int color) {
            this.id = id;
            this.color = color;
        }

        void add(int step, JSONObject face) {
            steps.add(step);
            faces.add(face);
        }

        JSONObject json(boolean features) throws JSONException {
            JSONArray frames = new JSONArray();
            for (int i = 0; i < steps.size(); i++) {
                JSONObject frame = new JSONObject().put("frameNumber", steps.get(i))
                        .put("timestamp", steps.get(i) * STEP_MS).put("face", faces.get(i));
                frames.put(features ? frame.put("faceFeature", new JSONObject()) : frame);
            }
            int first = steps.get(0);
            int last = steps.get(steps.size() - 1);
            return new JSONObject().put("trackId", id).put("trackType", 0).put("startFrameNumber", first)
                    .put("startFrameTimestamp", first * STEP_MS).put("endFrameNumber", last)
                    .put("endFrameTimestamp", last * STEP_MS).put("frames", frames);
        }
    }
}
