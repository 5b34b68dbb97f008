/*
 * Part of the stand-in engine app for Robolectric runs: the answers of the face detectors. A face
 * is the box of the input's non-white pixels; its confidence is how much of that box is inked.
 */
package com.huawei.hiai.stub;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The face area of the stand-in vision engine.
 */
final class FaceAnswers implements Answers {
    private static final int FACE_API = 658463;

    private static final int FACE_TYPE = 65537;

    @Override
    public boolean run(int apiId, Bundle input, IHiAIVisionCallback callback) throws RemoteException {
        Bitmap bitmap = input.getParcelable("bitmap_input");
        Bundle result = new Bundle();
        switch (apiId) {
            case FACE_API:
                result.putString("faces", faces(ImageFacts.of(bitmap)).toString());
                break;
            default:
                return false;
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
                default:
                    return null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new AnnotateResult(result.toString(), null);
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

    static float confidence(ImageFacts facts) {
        return (float) facts.inkPixels / (facts.box.width() * facts.box.height());
    }

    static JSONObject rect(Rect rect) throws JSONException {
        return new JSONObject().put("left", rect.left).put("top", rect.top).put("right", rect.right)
                .put("bottom", rect.bottom);
    }
}
