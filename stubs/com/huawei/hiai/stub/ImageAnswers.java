/*
 * Part of the stand-in engine app for Robolectric runs: the answers of labels, scenes, place
 * landmarks, shop signs, multi-detection, multi-object and saliency. A label, scene or landmark
 * name follows the strongest channel of the input's mean colour (red, green or blue); an object,
 * landmark, sign or salient region is the box of its non-white pixels, given in the coordinates
 * of the image that the app passed in. A video is judged by its first frame.
 */
package com.huawei.hiai.stub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The image area of the stand-in vision engine.
 */
final class ImageAnswers implements Answers {
    private static final int LABEL_API = 656415;

    private static final int OBJECT_LABEL_API = 656425;

    private static final int VIDEO_LABEL_API = 656417;

    private static final int SCENE_API = 656405;

    private static final int LANDMARK_API = 656445;

    private static final int MULTIOBJECT_API = 656436;

    private static final int SALIENCY_API = 656435;

    private static final int LABEL_TYPE = 131073;

    private static final int OBJECT_LABEL_TYPE = 131091;

    private static final int VIDEO_LABEL_TYPE = 327692;

    private static final int SCENE_TYPE = 131081;

    private static final int LANDMARK_TYPE = 131097;

    private static final int SHOP_SIGN_TYPE = 131098;

    /** The multi-detection task keys by detect type, and the legacy call each task's detector makes. */
    private static final int[] TASK_TYPES = {131073, 65537, 196609, 131074};

    private static final String[] TASK_KEYS = {"label", "faces", "common_text", "aestheticsScore"};

    private static final String[] TASK_METHODS = {"visionDetectImage", "visionDetectFaces", "visionDetectTexts",
        "visionDetectImage"};

    private static final String[] COLOUR_NAMES = {"red", "green", "blue"};

    /** The code of an input the engine cannot read. */
    private static final int INPUT_INVALID = 200;

    @Override
    public boolean run(int apiId, Bundle input, IHiAIVisionCallback callback) throws RemoteException {
        Bundle result = new Bundle();
        try {
            switch (apiId) {
                case LABEL_API:
                case OBJECT_LABEL_API:
                    Bitmap bitmap = input.getParcelable("bitmap_input");
                    if (bitmap == null) {
                        callback.onError(INPUT_INVALID);
                        return true;
                    }
                    result.putString("label", label(ImageFacts.of(bitmap),
                            scale(bitmap, input.getInt("originX"), input.getInt("originY"))).toString());
                    break;
                case VIDEO_LABEL_API:
                    Bitmap frame = firstFrame(input.getString("video_input"));
                    if (frame == null) {
                        callback.onError(INPUT_INVALID);
                        return true;
                    }
                    result.putString("label", label(ImageFacts.of(frame), new float[] {1, 1}).toString());
                    break;
                case SCENE_API:
                    result.putString("scene", scene(ImageFacts.of(input.getParcelable("bitmap_input"))).toString());
                    break;
                case LANDMARK_API:
                    result.putString("cloud_result", new JSONObject().put("placeLandMarks",
                            landmarks(ImageFacts.of(input.getParcelable("bitmap_input")))).toString());
                    break;
                case MULTIOBJECT_API:
                    return objects(input, callback);
                case SALIENCY_API:
                    saliency(input, result);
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
            if ("visionMultiDetect".equals(call.method)) {
                multiDetect(call, result);
            } else if ("visionStopDetectVideo".equals(call.method)) {
                // Every video is judged at once, so there is nothing left running to stop.
                if (call.type() != VIDEO_LABEL_TYPE && call.type() != LABEL_TYPE && call.type() != OBJECT_LABEL_TYPE) {
                    return null;
                }
            } else if ("visionDetectVideo".equals(call.method)) {
                if (call.type() != VIDEO_LABEL_TYPE) {
                    return null;
                }
                Bitmap frame = firstFrame(call.paths[0]);
                if (frame == null) {
                    result.put("resultCode", INPUT_INVALID);
                } else {
                    result.put("label", label(ImageFacts.of(frame), new float[] {1, 1}));
                }
            } else if (!imageDetect(call, result)) {
                return null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new AnnotateResult(result.toString(), null);
    }

    /** Answers a legacy image call of this area into result; false when it is another area's. */
    private static boolean imageDetect(LegacyCall call, JSONObject result) throws JSONException {
        if (!"visionDetectImage".equals(call.method)) {
            return false;
        }
        switch (call.type()) {
            case LABEL_TYPE:
            case OBJECT_LABEL_TYPE:
                result.put("label", label(ImageFacts.of(call.bitmap), new float[] {1, 1}));
                return true;
            case SCENE_TYPE:
                result.put("scene", scene(ImageFacts.of(call.bitmap)));
                return true;
            case LANDMARK_TYPE:
                result.put("placeLandMarks", landmarks(ImageFacts.of(call.bitmap)));
                return true;
            case SHOP_SIGN_TYPE:
                result.put("ShopSigns", shopSigns(ImageFacts.of(call.bitmap)));
                return true;
            default:
                return false;
        }
    }

    /** Each task's answer under its key: what the area of its detect type answers the task's own call. */
    private static void multiDetect(LegacyCall call, JSONObject result) throws JSONException {
        for (int type : call.feature.getDetectTypes()) {
            for (int i = 0; i < TASK_TYPES.length; i++) {
                if (TASK_TYPES[i] != type) {
                    continue;
                }
                Feature feature = new Feature();
                feature.addDetectType(type);
                feature.setParameters(call.feature.getParameters());
                LegacyCall task = new LegacyCall(TASK_METHODS[i], feature, call.bitmap, null, null);
                AnnotateResult answer = null;
                for (Answers area : Answers.ALL) {
                    answer = area.detect(task);
                    if (answer != null) {
                        break;
                    }
                }
                result.put(TASK_KEYS[i], answer == null ? new JSONObject().put("resultCode", 601)
                        : new JSONObject(answer.getResult()));
            }
        }
    }

    /**
     * Multi-object detection: the box and its colour, from the NV21 frame at its own size or from
     * the bitmap scaled to the engine's size.
     */
    private static boolean objects(Bundle input, IHiAIVisionCallback callback) throws RemoteException {
        byte[] nv21 = input.getByteArray("bytearray_input");
        Bitmap bitmap;
        try {
            bitmap = nv21 != null ? ImageFacts.nv21(nv21, input.getInt("origin_width"), input.getInt("origin_height"))
                    : input.getParcelable("bitmap_input");
        } catch (IllegalArgumentException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            callback.onError(INPUT_INVALID);
            return true;
        }
        ImageFacts facts = ImageFacts.of(bitmap);
        Bundle result = new Bundle();
        if (facts.box == null) {
            result.putFloatArray("multiobject_rects", new float[0]);
            result.putIntArray("multiobject_rects_keys", new int[0]);
        } else {
            // The original size comes as ints with a frame and as floats with a bitmap.
            float[] scale = nv21 != null ? new float[] {1, 1}
                    : scale(bitmap, input.getFloat("origin_width"), input.getFloat("origin_height"));
            result.putFloatArray("multiobject_rects", corners(facts.box, scale));
            result.putIntArray("multiobject_rects_keys", new int[] {colour(facts.meanColor)});
        }
        callback.onResult(result);
        return true;
    }

    /** Saliency: the box in the original's coordinates, and a mask at the original's size. */
    private static void saliency(Bundle input, Bundle result) {
        Bitmap bitmap = input.getParcelable("bitmap_input");
        ImageFacts facts = ImageFacts.of(bitmap);
        int width = (int) input.getFloat("saliency_originW");
        int height = (int) input.getFloat("saliency_originH");
        float[] mask = new float[width * height];
        float[] rects = new float[0];
        if (facts.box != null) {
            rects = corners(facts.box, scale(bitmap, width, height));
            for (int y = (int) rects[1]; y < (int) rects[3]; y++) {
                for (int x = (int) rects[0]; x < (int) rects[2]; x++) {
                    mask[y * width + x] = 1f;
                }
            }
        }
        result.putFloatArray("saliency_rects", rects);
        result.putFloatArray("saliency_masks", mask);
    }

    /** A label: category and content from the mean colour, the box as its object. */
    private static JSONObject label(ImageFacts facts, float[] scale) throws JSONException {
        JSONObject label = new JSONObject();
        JSONArray rects = new JSONArray();
        JSONArray content = new JSONArray();
        if (facts.box == null) {
            return label.put("category", -1).put("categoryProbability", 0).put("objectRects", rects)
                    .put("labelContent", content);
        }
        int colour = colour(facts.meanColor);
        float[] corners = corners(facts.box, scale);
        rects.put(FaceAnswers.rect(new Rect((int) corners[0], (int) corners[1], (int) corners[2], (int) corners[3])));
        content.put(new JSONObject().put("labelId", colour).put("probability", inkShare(facts)));
        return label.put("category", colour).put("categoryProbability", colourShare(facts.meanColor))
                .put("objectRects", rects).put("labelContent", content);
    }

    /** A scene: 1, 2 or 3 for a mostly red, green or blue image, 0 for a blank one. */
    private static JSONObject scene(ImageFacts facts) throws JSONException {
        return new JSONObject().put("type", facts.box == null ? 0 : colour(facts.meanColor) + 1);
    }

    private static JSONArray landmarks(ImageFacts facts) throws JSONException {
        JSONArray landmarks = new JSONArray();
        if (facts.box != null) {
            landmarks.put(new JSONObject().put("name", COLOUR_NAMES[colour(facts.meanColor)])
                    .put("probability", FaceAnswers.confidence(facts)).put("rect", FaceAnswers.rect(facts.box)));
        }
        return landmarks;
    }

    private static JSONArray shopSigns(ImageFacts facts) throws JSONException {
        JSONArray signs = new JSONArray();
        if (facts.box != null) {
            signs.put(new JSONObject().put("rect", FaceAnswers.rect(facts.box))
                    .put("probability", FaceAnswers.confidence(facts)));
        }
        return signs;
    }

    /** The first frame of a video, or null when it cannot be read. */
    private static Bitmap firstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The factors from a bitmap's size to the original size. */
    private static float[] scale(Bitmap bitmap, float originWidth, float originHeight) {
        return new float[] {originWidth / bitmap.getWidth(), originHeight / bitmap.getHeight()};
    }

    /** A box as left, top, right, bottom, multiplied by the factors. */
    private static float[] corners(Rect box, float[] scale) {
        return new float[] {box.left * scale[0], box.top * scale[1], box.right * scale[0], box.bottom * scale[1]};
    }

    /** The strongest channel of a colour: 0 red, 1 green, 2 blue. */
    private static int colour(int color) {
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        int strongest = 0;
        for (int i = 1; i < channels.length; i++) {
            if (channels[i] > channels[strongest]) {
                strongest = i;
            }
        }
        return strongest;
    }

    /** The strongest channel's share of the colour's channels. */
    private static float colourShare(int color) {
        int sum = Color.red(color) + Color.green(color) + Color.blue(color);
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        return sum == 0 ? 0 : (float) channels[colour(color)] / sum;
    }

    /** How much of the whole image is inked. */
    private static float inkShare(ImageFacts facts) {
        return (float) facts.inkPixels / (facts.width * facts.height);
    }
}
