/*
 * Part of the stand-in engine app for Robolectric runs: the image classifier class that the engine
 * names to the SDK and that the SDK loads and calls through reflection. Its model is a JSON file
 * {"version": "...", "labels": [...]}; a label's score is how near the image's mean ink colour is
 * to the colour of that name (labels that name no colour score as far as can be).
 */
package com.huawei.hiai.stub;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;

import com.huawei.hiai.vision.common.VisionImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The in-process image classifier of the stand-in engine.
 */
public class StubImageClassifier {
    /** How sharply the scores favour the nearest colour. */
    private static final float SHARPNESS = 10f;

    private static final double MAX_DISTANCE = Math.sqrt(3) * 255;

    private Context mAppContext;

    private final Set<String> mParsedVersions = new HashSet<>();

    /** The labels of each prepared model, by version and verify info. */
    private final Map<String, String[]> mPrepared = new HashMap<>();

    public boolean init(Context appContext, Context remoteContext, String clientVersion) {
        mAppContext = appContext;
        return appContext != null && remoteContext != null;
    }

    public boolean parseModel(Uri model, Bundle out) {
        try (InputStream in = mAppContext.getContentResolver().openInputStream(model)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            byte[] buf = bytes.toByteArray();
            String[] labels = labels(buf);
            String version = new JSONObject(new String(buf, StandardCharsets.UTF_8)).getString("version");
            out.putString("version", version);
            out.putByteArray("sub_model_buffer", buf);
            out.putString("sub_model_verify_info", digest(buf));
            out.putInt("label_count", labels.length);
            out.putStringArray("labels", labels);
            mParsedVersions.add(version);
            return true;
        } catch (IOException | JSONException | RuntimeException e) {
            return false;
        }
    }

    public int getAvailability(String version) {
        return mParsedVersions.contains(version) ? 0 : 601;
    }

    public int prepare(IInterface engine, String version, byte[] buf, String verify, int labelCount) {
        if (engine == null) {
            return 521;
        }
        try {
            String[] labels = labels(buf);
            if (!digest(buf).equals(verify) || labels.length != labelCount) {
                return 200;
            }
            mPrepared.put(version + "/" + verify, labels);
            return 0;
        } catch (JSONException e) {
            return 200;
        }
    }

    public int run(Object image, String version, String verify, Bundle out, Object callback) {
        String[] labels = mPrepared.get(version + "/" + verify);
        if (labels == null) {
            return 101;
        }
        if (!(image instanceof VisionImage) || ((VisionImage) image).getBitmap() == null) {
            return 200;
        }
        int mean = ImageFacts.of(((VisionImage) image).getBitmap()).meanColor;
        float[] scores = new float[labels.length];
        float sum = 0;
        for (int i = 0; i < labels.length; i++) {
            scores[i] = (float) Math.exp(SHARPNESS * nearness(mean, labels[i]));
            sum += scores[i];
        }
        for (int i = 0; i < scores.length; i++) {
            scores[i] /= sum;
        }
        out.putFloatArray("softmax_result", scores);
        return 0;
    }

    public int release(String version, String verify) {
        if (mPrepared.remove(version + "/" + verify) == null) {
            return 201;
        }
        return mPrepared.isEmpty() ? 100 : 0;
    }

    /** 1 for the label's own colour, down to 0 for the farthest colour or a label that names none. */
    private static float nearness(int color, String label) {
        int named;
        try {
            named = Color.parseColor(label);
        } catch (IllegalArgumentException e) {
            return 0f;
        }
        int r = Color.red(color) - Color.red(named);
        int g = Color.green(color) - Color.green(named);
        int b = Color.blue(color) - Color.blue(named);
        return (float) (1 - Math.sqrt(r * r + g * g + b * b) / MAX_DISTANCE);
    }

    private static String[] labels(byte[] model) throws JSONException {
        JSONArray array = new JSONObject(new String(model, StandardCharsets.UTF_8)).getJSONArray("labels");
        String[] labels = new String[array.length()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = array.getString(i);
        }
        return labels;
    }

    private static String digest(byte[] model) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(model)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
