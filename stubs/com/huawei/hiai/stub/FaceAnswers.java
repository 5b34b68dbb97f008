/*
 * Part of the stand-in engine app for Robolectric runs: the answers of the face detectors. A face
 * is the box of the input's non-white pixels; its confidence is how much of that box is inked.
 * Landmarks sit at fixed places of the box, the head pose is how far the box lies off the image's
 * middle, two faces are alike as far as their mean colours and box sizes are, a feature is numbers
 * measured in a configured face's region, and clustering groups faces with equal features.
 */
package com.huawei.hiai.stub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.system.ErrnoException;

import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.visionkit.face.FaceInfo;
import com.huawei.hiai.vision.visionkit.face.FaceInfoGroup;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.MemoryShare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The face area of the stand-in vision engine.
 */
final class FaceAnswers implements Answers {
    private static final int FACE_API = 658463;

    private static final int ATTRIBUTES_API = 658453;

    private static final int LANDMARK_API = 658433;

    private static final int HEADPOSE_API = 658473;

    private static final int PARSING_API = 658443;

    private static final int COMPARE_API = 658483;

    private static final int FEATURE_API = 658493;

    private static final int CLUSTER_API = 658494;

    private static final int FACE_TYPE = 65537;

    private static final int COMPARE_TYPE = 65538;

    private static final int HEADPOSE_TYPE = 65539;

    private static final int FEATURE_TYPE = 65541;

    private static final int CLUSTER_TYPE = 65542;

    private static final int LANDMARK_TYPE = 131087;

    private static final int PARSING_TYPE = 131089;

    private static final int ATTRIBUTES_TYPE = 131090;

    /** Two faces at least this alike are the same person. */
    private static final double SAME_PERSON = 0.8;

    /** Where the eyes, nose base and mouth corners sit in a face box (fractions of its size). */
    private static final float[][] LANDMARKS = {{0.3f, 0.35f}, {0.7f, 0.35f}, {0.5f, 0.6f}, {0.35f, 0.8f},
        {0.65f, 0.8f}};

    @Override
    public boolean run(int apiId, Bundle input, IHiAIVisionCallback callback) throws RemoteException {
        Bundle result = new Bundle();
        try {
            switch (apiId) {
                case FACE_API:
                    result.putString("faces", faces(facts(input)).toString());
                    break;
                case ATTRIBUTES_API:
                    result.putString("fa_json", attributes(facts(input)).toString());
                    break;
                case LANDMARK_API:
                    result.putString("land_mark", new JSONObject().put("landmark", landmarks(facts(input))).toString());
                    break;
                case HEADPOSE_API: {
                    JSONObject pose = headpose(facts(input));
                    result.putInt("headpose_pose", pose.getInt("headpose"));
                    result.putFloat("headpose_confidence", (float) pose.getDouble("confidence"));
                    break;
                }
                case PARSING_API:
                    result.putParcelable("bitmap_output", facts(input).mask());
                    break;
                case COMPARE_API: {
                    Parcelable[] pair = input.getParcelableArray("bitmap_input");
                    JSONObject compare = compare(ImageFacts.of((Bitmap) pair[0]), ImageFacts.of((Bitmap) pair[1]));
                    result.putBoolean("face_cmp_same_person", compare.getBoolean("samePerson"));
                    result.putFloat("face_cmp_score", (float) compare.getDouble("score"));
                    break;
                }
                case FEATURE_API:
                    JSONArray faces = new JSONArray(input.getString("faces"));
                    result.putString("face_features", features(input.getParcelable("bitmap_input"), faces).toString());
                    break;
                case CLUSTER_API:
                    List<MemoryShare> memories = input.getParcelableArrayList("face_cluster_input");
                    result.putString("face_cluster", cluster(memories).toString());
                    break;
                default:
                    return false;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onResult(result);
        return true;
    }

    @Override
    public AnnotateResult detect(LegacyCall call) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", 0);
            switch (call.type()) {
                case FACE_TYPE:
                    result.put("faces", faces(ImageFacts.of(call.bitmap)));
                    break;
                case ATTRIBUTES_TYPE:
                    result.put("face_emotion_attributes", attributes(ImageFacts.of(call.bitmap)));
                    break;
                case LANDMARK_TYPE:
                    result.put("landmark", landmarks(ImageFacts.of(call.bitmap)));
                    break;
                case HEADPOSE_TYPE:
                    result.put("headposevl", headpose(ImageFacts.of(call.bitmap)));
                    break;
                case PARSING_TYPE:
                    return new AnnotateResult(result.toString(), ImageFacts.of(call.bitmap).mask());
                case COMPARE_TYPE:
                    result.put("faceCompare", compare(ImageFacts.of(call.bitmap), ImageFacts.of(call.second)));
                    break;
                case FEATURE_TYPE:
                    result.put("facefeatures",
                            features(call.bitmap, new JSONObject(call.feature.getParameters()).getJSONArray("faces")));
                    break;
                case CLUSTER_TYPE:
                    result.put("faceCluster", cluster(call.memories));
                    break;
                default:
                    return null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new AnnotateResult(result.toString(), null);
    }

    private static ImageFacts facts(Bundle input) {
        return ImageFacts.of(input.getParcelable("bitmap_input"));
    }

    /** The faces found in an image: its inked box, if any. */
    static JSONArray faces(ImageFacts facts) {
        JSONArray faces = new JSONArray();
        if (facts.box != null) {
            try {
                faces.put(new JSONObject().put("id", 0).put("faceRect", rect(facts.box))
                        .put("confidence", confidence(facts)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return faces;
    }

    /** Each face's attributes: its box, and emotion 1 (a smile) when the box is wider than high. */
    private static JSONArray attributes(ImageFacts facts) throws JSONException {
        JSONArray attributes = new JSONArray();
        if (facts.box != null) {
            attributes.put(new JSONObject().put("faceRect", rect(facts.box))
                    .put("emotion", facts.box.width() > facts.box.height() ? 1 : 0)
                    .put("confidence", confidence(facts)));
        }
        return attributes;
    }

    /** The five landmarks of the face, at fixed places of its box. */
    private static JSONArray landmarks(ImageFacts facts) throws JSONException {
        JSONArray landmarks = new JSONArray();
        for (int type = 0; facts.box != null && type < LANDMARKS.length; type++) {
            float x = facts.box.left + LANDMARKS[type][0] * facts.box.width();
            float y = facts.box.top + LANDMARKS[type][1] * facts.box.height();
            landmarks.put(new JSONObject().put("type", type)
                    .put("position", new JSONObject().put("x", (int) x).put("y", (int) y))
                    .put("positionF", new JSONObject().put("x", x).put("y", y)));
        }
        return landmarks;
    }

    /** The head's turn in degrees (-90 at the left edge, 90 at the right) and the face's confidence. */
    private static JSONObject headpose(ImageFacts facts) throws JSONException {
        if (facts.box == null) {
            return new JSONObject().put("headpose", 0).put("confidence", 0);
        }
        float half = facts.width / 2f;
        return new JSONObject().put("headpose", Math.round((facts.box.exactCenterX() - half) / half * 90))
                .put("confidence", confidence(facts));
    }

    /** How alike two faces are: their mean colours' closeness times their box sizes' ratio. */
    private static JSONObject compare(ImageFacts first, ImageFacts second) throws JSONException {
        double score = 0;
        if (first.box != null && second.box != null) {
            int a = first.meanColor;
            int b = second.meanColor;
            double colour = 1 - (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                    + Math.abs(Color.blue(a) - Color.blue(b))) / (3 * 255.0);
            double size1 = share(first);
            double size2 = share(second);
            score = colour * Math.min(size1, size2) / Math.max(size1, size2);
        }
        return new JSONObject().put("samePerson", score >= SAME_PERSON).put("score", score);
    }

    /** The part of the image that the face box covers. */
    private static double share(ImageFacts facts) {
        return (double) facts.box.width() * facts.box.height() / ((double) facts.width * facts.height);
    }

    /**
     * One feature per configured face: the mean colour of the ink in its region and how much of
     * the region is inked, to two places.
     */
    private static JSONArray features(Bitmap bitmap, JSONArray faces) throws JSONException {
        JSONArray features = new JSONArray();
        for (int i = 0; i < faces.length(); i++) {
            JSONObject r = faces.getJSONObject(i).optJSONObject("faceRect");
            Rect rect = r == null ? new Rect()
                    : new Rect(r.getInt("left"), r.getInt("top"), r.getInt("right"), r.getInt("bottom"));
            int colour = Color.WHITE;
            double ink = 0;
            if (rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                ImageFacts region = ImageFacts.of(Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(),
                        rect.height()));
                colour = region.meanColor;
                ink = (double) region.inkPixels / (rect.width() * rect.height());
            }
            JSONArray feature = new JSONArray();
            for (double value : new double[] {Color.red(colour) / 255.0, Color.green(colour) / 255.0,
                Color.blue(colour) / 255.0, ink}) {
                feature.put(Math.round(value * 100) / 100.0);
            }
            features.put(new JSONObject().put("feature", feature));
        }
        return features;
    }

    /**
     * The group of every face sent: faces of a known group keep it; an unclustered face joins the
     * group of the first face with an equal feature, or opens a new group.
     */
    private static JSONArray cluster(List<MemoryShare> memories) throws JSONException {
        List<FaceInfoGroup> groups = new ArrayList<>();
        int next = 0;
        for (MemoryShare memory : memories) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(memory.getData()))) {
                FaceInfoGroup group = (FaceInfoGroup) in.readObject();
                groups.add(group);
                next = Math.max(next, group.getGroupId() + 1);
            } catch (IOException | ClassNotFoundException | ErrnoException e) {
                throw new IllegalStateException(e);
            }
        }
        List<FaceInfo> seen = new ArrayList<>();
        List<Integer> seenGroups = new ArrayList<>();
        JSONArray results = new JSONArray();
        for (boolean known : new boolean[] {true, false}) {
            for (FaceInfoGroup group : groups) {
                if ((group.getGroupId() >= 0) != known || group.getFaceInfos() == null) {
                    continue;
                }
                for (FaceInfo face : group.getFaceInfos()) {
                    int id = group.getGroupId();
                    if (!known) {
                        int match = 0;
                        while (match < seen.size() && !Arrays.equals(seen.get(match).getFeature(), face.getFeature())) {
                            match++;
                        }
                        id = match < seen.size() ? seenGroups.get(match) : next++;
                    }
                    seen.add(face);
                    seenGroups.add(id);
                    results.put(new JSONObject().put("faceId", face.getFaceId()).put("groupId", id));
                }
            }
        }
        return results;
    }

    static float confidence(ImageFacts facts) {
        return (float) facts.inkPixels / (facts.box.width() * facts.box.height());
    }

    static JSONObject rect(Rect rect) throws JSONException {
        return new JSONObject().put("left", rect.left).put("top", rect.top).put("right", rect.right)
                .put("bottom", rect.bottom);
    }
}
