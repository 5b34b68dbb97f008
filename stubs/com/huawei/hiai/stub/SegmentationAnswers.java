/*
 * Part of the stand-in engine app for Robolectric runs: the answers of pose estimation, image
 * classification, segmentation and document detection. A body is a stick figure placed in the box
 * of the input's non-white pixels, a segmentation is a mask of that box, a document is that box's
 * corners, and a refined document is the input cropped to the corners it is sent.
 */
package com.huawei.hiai.stub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The segmentation area (pose, classifier, segmentation, documents) of the stand-in vision engine.
 */
final class SegmentationAnswers implements Answers {
    private static final int POSE_API = 657438;

    private static final int CLASSIFIER_API = 661505;

    private static final int DOC_API = 659567;

    private static final int POSE_TYPE = 131102;

    private static final int DOC_DETECT_TYPE = 131083;

    private static final int DOC_REFINE_TYPE = 131084;

    /** The segmentation API ids (portrait, semantic, portrait video) and their legacy types. */
    private static final int[] SEG_APIS = {657418, 657409, 657419};

    private static final int[] SEG_TYPES = {131088, 131086, 131099};

    /** The side of the bitmap that the legacy pose service is sent. */
    private static final int PE_SIDE = 256;

    /**
     * A stick figure in its box (x, y from 0 to 1): head top, neck, right shoulder, elbow, wrist,
     * left shoulder, elbow, wrist, right hip, knee, ankle, left hip, knee, ankle (the 14 points),
     * then nose, right eye, left eye, chest, spine and pelvis (the 20 points).
     */
    private static final float[][] FIGURE = {{0.5f, 0f}, {0.5f, 0.2f}, {0.2f, 0.25f}, {0.1f, 0.45f},
        {0f, 0.6f}, {0.8f, 0.25f}, {0.9f, 0.45f}, {1f, 0.6f}, {0.35f, 0.6f}, {0.3f, 0.8f}, {0.25f, 1f},
        {0.65f, 0.6f}, {0.7f, 0.8f}, {0.75f, 1f}, {0.5f, 0.08f}, {0.45f, 0.05f}, {0.55f, 0.05f},
        {0.5f, 0.35f}, {0.5f, 0.47f}, {0.5f, 0.6f}};

    private static final String[] CORNERS = {"topLeft", "topRight", "bottomRight", "bottomLeft"};

    @Override
    public boolean run(int apiId, Bundle input, IHiAIVisionCallback callback) throws RemoteException {
        Bitmap bitmap = input.getParcelable("bitmap_input");
        Bundle result = new Bundle();
        try {
            if (apiId == POSE_API) {
                float scale = (float) input.getInt("fix_width") / bitmap.getWidth();
                result.putString("pe_json", bodies(ImageFacts.of(bitmap), input.getInt("pe_point_num"),
                        scale, (float) input.getInt("fix_height") / bitmap.getHeight()).toString());
            } else if (apiId == DOC_API && input.getInt("key_docrefine_func") == 0) {
                result.putIntegerArrayList("docrefine_detect", corners(page(ImageFacts.of(bitmap))));
            } else if (apiId == DOC_API) {
                Bitmap refined = refine(bitmap, new JSONObject(input.getString("docrefine_in_coord")));
                if (refined == null) {
                    callback.onError(200);
                    return true;
                }
                result.putParcelable("docrefine_refine", refined);
                result.putInt("result_code", 0);
            } else if (indexOf(SEG_APIS, apiId) >= 0 && input.containsKey("bytearray_input")) {
                result.putByteArray("bytearray_output", maskBytes(input.getByteArray("bytearray_input"),
                        input.getInt("video_seg_width"), input.getInt("video_seg_height")));
            } else if (indexOf(SEG_APIS, apiId) >= 0) {
                result.putParcelable("bitmap_output", ImageFacts.of(bitmap).mask());
            } else {
                return false;
            }
        } catch (JSONException e) {
            callback.onError(200);
            return true;
        }
        callback.onResult(result);
        return true;
    }

    @Override
    public Bundle process(int apiId, Bundle input) {
        if (apiId != CLASSIFIER_API || !"get_reflect_package_path".equals(input.getString("OP_TYPE"))) {
            return null;
        }
        Bundle answer = new Bundle();
        answer.putString("get_reflect_package_path", StubImageClassifier.class.getName());
        return answer;
    }

    @Override
    public AnnotateResult detect(LegacyCall call) {
        int type = call.type();
        if (type != POSE_TYPE && type != DOC_DETECT_TYPE && type != DOC_REFINE_TYPE && indexOf(SEG_TYPES, type) < 0) {
            return null;
        }
        JSONObject result = new JSONObject();
        Bitmap bitmap = null;
        try {
            result.put("resultCode", 0);
            if (type == POSE_TYPE) {
                // The service is sent a 256 x 256 bitmap and answers in the original size of its parameters.
                JSONObject size = new JSONObject(call.feature.getParameters());
                result.put("PoseEstimationResult", bodies(ImageFacts.of(call.bitmap), 14,
                        (float) size.getInt("width") / PE_SIDE, (float) size.getInt("height") / PE_SIDE));
            } else if (type == DOC_DETECT_TYPE) {
                result.put("doc", coordinates(corners(page(ImageFacts.of(call.bitmap)))));
            } else if (type == DOC_REFINE_TYPE) {
                bitmap = refine(call.bitmap, new JSONObject(call.feature.getParameters()));
                result.put("resultCode", bitmap == null ? 200 : 0);
            } else {
                bitmap = ImageFacts.of(call.bitmap).mask();
            }
        } catch (JSONException e) {
            return new AnnotateResult("{\"resultCode\":200}", null);
        }
        return new AnnotateResult(result.toString(), bitmap);
    }

    /** The bodies in an image: one stick figure in its inked box, scaled to the original size. */
    private static JSONArray bodies(ImageFacts facts, int points, float scaleX, float scaleY) throws JSONException {
        JSONArray bodies = new JSONArray();
        if (facts.box == null) {
            return bodies;
        }
        JSONArray skeletons = new JSONArray();
        for (int i = 0; i < Math.min(points, FIGURE.length); i++) {
            float x = facts.box.left + FIGURE[i][0] * facts.box.width();
            float y = facts.box.top + FIGURE[i][1] * facts.box.height();
            skeletons.put(new JSONObject().put("x", Math.round(x * scaleX)).put("y", Math.round(y * scaleY)));
        }
        return bodies.put(new JSONObject().put("id", 0).put("skeletons", skeletons));
    }

    /** The page in an image: its inked box, or the whole image when it is all white. */
    private static Rect page(ImageFacts facts) {
        return facts.box != null ? facts.box : new Rect(0, 0, facts.width, facts.height);
    }

    /** A box's corners clockwise from the top left, x and y of each. */
    private static ArrayList<Integer> corners(Rect box) {
        return new ArrayList<>(Arrays.asList(box.left, box.top, box.right, box.top, box.right, box.bottom,
                box.left, box.bottom));
    }

    /** Corners as the SDK's DocCoordinates JSON. */
    private static JSONObject coordinates(ArrayList<Integer> corners) throws JSONException {
        JSONObject doc = new JSONObject();
        for (int i = 0; i < CORNERS.length; i++) {
            doc.put(CORNERS[i], new JSONObject().put("x", corners.get(2 * i)).put("y", corners.get(2 * i + 1)));
        }
        return doc;
    }

    /** The image cropped to the box around the corners, or null when that box misses the image. */
    private static Bitmap refine(Bitmap bitmap, JSONObject doc) throws JSONException {
        Rect box = null;
        for (String corner : CORNERS) {
            JSONObject point = doc.getJSONObject(corner);
            if (box == null) {
                box = new Rect(point.getInt("x"), point.getInt("y"), point.getInt("x"), point.getInt("y"));
            }
            box.union(point.getInt("x"), point.getInt("y"));
        }
        if (!box.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || box.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, box.left, box.top, box.width(), box.height());
    }

    /** The mask of an NV21 image's inked box, one byte a pixel (0 in the box, 255 outside). */
    private static byte[] maskBytes(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        ImageFacts.of(ImageFacts.nv21(nv21, width, height)).mask().getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] mask = new byte[width * height];
        for (int i = 0; i < mask.length; i++) {
            mask[i] = (byte) Color.red(pixels[i]);
        }
        return mask;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
