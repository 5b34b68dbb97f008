/*
 * Runs several image analyses on one frame and returns their combined JSON. detect checks the
 * frame against a pixel limit, scales an oversized bitmap to a fixed size, and turns the
 * configured task names into numeric detect types. It then either passes everything to the remote
 * service in one call or, in plugin mode, hands it to detectNew. detectNew runs the face, label,
 * aesthetics-score and text detectors one at a time, preparing and releasing each around its own
 * call, and joins their JSON under fixed keys. A failed sub-detection still yields an entry, built
 * by assembleNoneSuccessResult from its error code and an empty payload.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IResultConverter;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.face.FaceDetector;
import com.huawei.hiai.vision.text.TextDetector;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.MultiDetectConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.text.Text;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiDetector extends VisionBase implements IResultConverter {
    private static final String TAG = "MultiDetector";

    /**
     * Pixel-count ceiling read by checkFrame through getPicelLimit: 2560 * 2560 = 6,553,600
     * pixels.
     */
    private static final int PICEL_LIMIT_MULTI = 2560 * 2560;

    /**
     * Target size for normalizeBitmap. Width and height are scaled independently, so the input's
     * aspect ratio is not kept.
     */
    private static final int IMAGE_NORMALIZED_WIDTH = 2560;
    private static final int IMAGE_NORMALIZED_HEIGHT = 1080;

    private static final int FEATURE_MAP_SIZE = 4;
    /**
     * Maps each task name from the configuration to the detect type number added to the Feature.
     * detectNew switches on the same four numbers and writes results under the same four names, so
     * a change here must be matched there.
     */
    private static final Map<String, Integer> FEATURE_MAP = new HashMap<String, Integer>(FEATURE_MAP_SIZE) {
        {
            put("label", 131073);
            put("faces", 65537);
            put("common_text", 196609);
            put("aestheticsScore", 131074);
        }
    };
    /**
     * Category given to the placeholder Label built for a failed label detection.
     */
    private static int DEFAULT_LABEL_CATEGORY = -2;

    /**
     * Set through setMultiDetectConfiguration. While it is null, detect returns code 201 without
     * looking at the frame.
     */
    private MultiDetectConfiguration mConfig;

    private FaceDetector mFaceDetector;

    private LabelDetector mLabelDetector;

    private AestheticsScoreDetector mAestheticsScoreDetector;

    private TextDetector mTextDetector;

    /**
     * All four sub-detectors are created here with the same context and are reused by every
     * detectNew call.
     */
    public MultiDetector(Context context) {
        super(context);
        this.mFaceDetector = new FaceDetector(context);
        this.mAestheticsScoreDetector = new AestheticsScoreDetector(context);
        this.mLabelDetector = new LabelDetector(context);
        this.mTextDetector = new TextDetector(context);
    }

    public void setMultiDetectConfiguration(MultiDetectConfiguration config) {
        mConfig = config;
    }

    @Override
    public int getEngineType() {
        return 131075;
    }

    @Override
    public int prepare() {
        // In plugin mode the sub-detectors prepare themselves inside detectNew, so no base engine
        // is started here.
        if (sPluginServiceFlag) {
            return 0;
        }
        return super.prepare();
    }

    /**
     * Scales the bitmap to exactly 2560 x 1080 and recycles the input, so the caller must not use
     * the old bitmap afterwards; detect replaces it in the frame. Example: a 3000 x 3000 bitmap
     * gets scale factors 2560/3000 ≈ 0.853 and 1080/3000 = 0.36, and comes out 2560 x 1080.
     */
    private Bitmap normalizeBitmap(Bitmap inputBitmap) {
        int w = inputBitmap.getWidth();
        int h = inputBitmap.getHeight();

        float scaleWidth = ((float) IMAGE_NORMALIZED_WIDTH) / w;
        float scaleHeight = ((float) IMAGE_NORMALIZED_HEIGHT) / h;

        // resize
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // create new bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, w, h, matrix, true);

        // 资源释放
        inputBitmap.recycle();

        return resizedBitmap;
    }

    /**
     * A frame counts as present if it has either a non-empty file path or a bitmap. A path alone
     * is enough here; checkFrame later decides whether a usable bitmap exists.
     */
    private boolean isInputNull(Frame frame) {
        if (frame == null) {
            return true;
        }
        return TextUtils.isEmpty(frame.getFilePath()) && frame.getBitmap() == null;
    }

    /**
     * run the configured detections on the frame
     *
     * @param frame     frame
     * @param visionCB  vision callback
     * @return JSONobject
     */
    public JSONObject detect(Frame frame, IVisionCallback visionCB) {
        HiAILog.d(TAG, "detect");
        // 201 is the same code checkFrame returns when it finds no bitmap.
        if (mConfig == null || isInputNull(frame)) {
            return assemblerResultCode(201);
        }

        int checkframeResult = checkFrame(frame);
        // checkFrame returns 200 both for an oversized bitmap and for a frame the base class asks
        // to resize. Both cases go through normalizeBitmap, which reads frame.getBitmap().
        if (checkframeResult == 200) {
            // bitmap size is too large!
            // internal normalize
            Bitmap normalized = normalizeBitmap(frame.getBitmap());
            if (normalized == null) {
                HiAILog.e(TAG, "normalize bitmap error, return bitmap is null!");
                return assemblerResultCode(checkframeResult);
            }
            frame.setBitmap(normalized);
        }
        // After the normalize step only 200 and 210 continue. Any other code from checkFrame is
        // returned to the caller as the result.
        if (checkframeResult != 200
            && checkframeResult != 210) {
            return assemblerResultCode(checkframeResult);
        }

        // prepare returns 0 at once in plugin mode, so this check only takes effect on the service
        // path.
        int status = prepare();
        if (0 != status) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return assemblerResultCode(status);
        }

        try {
            // Each configured task name is turned into its detect type through FEATURE_MAP, and
            // the whole configuration is serialized with Gson as the feature parameters.
            Feature feature = new Feature();
            HiAILog.d(TAG, mConfig.getTaskList().toString());
            for (String task : mConfig.getTaskList()) {
                feature.addDetectType(FEATURE_MAP.get(task));
            }
            feature.setParameters(getGson().toJson(mConfig));

            if (sPluginServiceFlag) {
                // Plugin mode never calls the service. detectNew runs the local sub-detectors and
                // its joined string is parsed here, so a JSONException from that string ends in
                // code 101.
                return new JSONObject(detectNew(feature, frame, visionCB));
            }
            // The service path sends only the bitmap. A null result or null payload is reported as
            // 101, the same code used below for remote and JSON errors.
            AnnotateResult res = service.visionMultiDetect(frame.getBitmap(), feature, visionCB);
            if (null == res || res.getResult() == null) {
                HiAILog.e(TAG, "get null result from service");
                return assemblerResultCode(101);
            }
            return new JSONObject(res.getResult());
        } catch (RemoteException e) {
            HiAILog.e(TAG, "MultiDetect error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error: " + e.getMessage());
        }
        return assemblerResultCode(101);
    }

    /**
     * detect new.
     *
     * @param feature feature
     * @param frame frame
     * @param visionCB visionCB
     * @return String
     */
    public String detectNew(Feature feature, Frame frame, IVisionCallback visionCB) {
        // Walks the detect types in the order the tasks were listed and appends one "key":value
        // pair per type. Each pair ends with a comma, except the pair at the last index, which
        // ends with the closing brace. A type with no case, or a value that is null or empty,
        // appends nothing. Example: types [65537, 131073] give {"faces":...,"label":...}.
        List<Integer> list = feature.getDetectTypes();
        StringBuffer sb = new StringBuffer();
        sb.append("{");

        for (int i = 0; i < list.size(); i++) {
            String resultValue = null;
            String resultKey = null;
            switch (list.get(i)) {
                case 65537:
                    resultKey = "faces";
                    resultValue = detectFace(frame, visionCB, resultKey);
                    HiAILog.d(TAG, "multiResult detectFace resultValue = " + resultValue);
                    break;
                case 131073:
                    resultKey = "label";
                    resultValue = detectLabel(frame, visionCB, resultKey);
                    HiAILog.d(TAG, "multiResult detectLabel resultValue = " + resultValue);
                    break;
                case 131074:
                    resultKey = "aestheticsScore";
                    resultValue = detectAestheticsScore(frame, visionCB, resultKey);
                    HiAILog.d(TAG, "multiResult detectAestheticsScore resultValue = " + resultValue);
                    break;
                case 196609:
                    resultKey = "common_text";
                    resultValue = detectText(frame, visionCB, resultKey);
                    HiAILog.d(TAG, "multiResult detectText resultValue = " + resultValue);
                    break;
                default:
                    break;
            }
            String format = "\"%s\":%s,";
            if (i == list.size() - 1) {
                format = "\"%s\":%s}";
            }
            if (resultKey != null && resultValue != null && resultValue.length() > 0) {
                sb.append(String.format(format, resultKey, resultValue));
            }
        }

        String multiResult = sb.toString();
        HiAILog.d(TAG, "multiResult = " + multiResult);
        return multiResult;
    }

    /**
     * Prepares, detects with and releases the label detector for this one call. A failed prepare
     * keeps its status as the error code, a non-zero resultCode keeps that code, and a missing
     * resultCode becomes -1. Each of these is replaced by a placeholder from
     * assembleNoneSuccessResult, so the key still appears in the combined result.
     */
    private String detectLabel(Frame frame, IVisionCallback visionCB, String resultKey) {
        int status = mLabelDetector.prepare();
        if (status == 0) {
            JSONObject tempResult = mLabelDetector.detect(frame, visionCB);
            // Release comes right after detect and before the resultCode check, so the detector is
            // released whether or not the detection succeeded.
            mLabelDetector.release();
            HiAILog.d(TAG, "multiResult detectLabel = " + tempResult.toString());
            int resultCode = 0;
            try {
                resultCode = tempResult.getInt("resultCode");
                if (resultCode != 0) {
                    return assembleNoneSuccessResult(resultCode, resultKey);
                }
            } catch (JSONException e) {
                return assembleNoneSuccessResult(-1, resultKey);
            }
            return tempResult.toString();
        } else {
            return assembleNoneSuccessResult(status, resultKey);
        }
    }

    /**
     * Same prepare, detect, release and error mapping as detectLabel, applied to the face
     * detector.
     */
    private String detectFace(Frame frame, IVisionCallback visionCB, String resultKey) {
        int status = mFaceDetector.prepare();
        if (status == 0) {
            JSONObject tempResult = mFaceDetector.detect(frame, visionCB);
            mFaceDetector.release();
            int resultCode = 0;
            try {
                resultCode = tempResult.getInt("resultCode");
                if (resultCode != 0) {
                    return assembleNoneSuccessResult(resultCode, resultKey);
                }
            } catch (JSONException e) {
                return assembleNoneSuccessResult(-1, resultKey);
            }
            return tempResult.toString();
        } else {
            return assembleNoneSuccessResult(status, resultKey);
        }
    }

    /**
     * Same prepare, detect, release and error mapping as detectLabel, applied to the
     * aesthetics-score detector.
     */
    private String detectAestheticsScore(Frame frame, IVisionCallback visionCB, String resultKey) {
        int status = mAestheticsScoreDetector.prepare();
        if (status == 0) {
            JSONObject tempResult = mAestheticsScoreDetector.detect(frame, visionCB);
            mAestheticsScoreDetector.release();
            int resultCode = 0;
            try {
                resultCode = tempResult.getInt("resultCode");
                if (resultCode != 0) {
                    return assembleNoneSuccessResult(resultCode, resultKey);
                }
            } catch (JSONException e) {
                return assembleNoneSuccessResult(-1, resultKey);
            }
            return tempResult.toString();
        } else {
            return assembleNoneSuccessResult(status, resultKey);
        }
    }

    private String detectText(Frame frame, IVisionCallback visionCB, String resultKey) {
        // The text detector's own availability is checked first. When it is non-zero, -2 is
        // returned as the error code and the detector is never prepared.
        if (mTextDetector.getAvailability() != 0) {
            return assembleNoneSuccessResult(-2, resultKey);
        }
        int status = mTextDetector.prepare();
        if (status == 0) {
            JSONObject tempResult = mTextDetector.detect(frame, visionCB);
            mTextDetector.release();
            int resultCode = 0;
            try {
                resultCode = tempResult.getInt("resultCode");
                if (resultCode != 0) {
                    return assembleNoneSuccessResult(resultCode, resultKey);
                }
            } catch (JSONException e) {
                return assembleNoneSuccessResult(-1, resultKey);
            }
            return tempResult.toString();
        } else {
            return assembleNoneSuccessResult(status, resultKey);
        }
    }

    /**
     * Builds the entry for a failed sub-detection: the error code plus an empty payload shaped
     * like that detector's normal output, made from default-constructed model objects. If building
     * the JSON throws, an empty string is returned, and detectNew does not append an empty value.
     */
    private String assembleNoneSuccessResult(int errorCode, String resultKey) {
        JSONObject resultJsonObject;
        String result = "";
        try {
            resultJsonObject = new JSONObject();
            resultJsonObject.put("resultCode", errorCode);
            switch (resultKey) {
                case "faces":
                    List<Face> faces = new ArrayList<>();
                    // An empty list serializes to an empty JSON array.
                    JSONArray array = new JSONArray(GsonUtil.getGson().toJson(faces));
                    resultJsonObject.put("faces", array);
                    break;
                case "aestheticsScore":
                    AestheticsScore qualityScore = new AestheticsScore();
                    JSONObject qualityScoreObject = new JSONObject();
                    qualityScoreObject.put("score", qualityScore.getScore());
                    // The score object is stored as a JSON string, not a nested object. It sits
                    // next to the Gson form of a default AestheticsScore.
                    resultJsonObject.put("aestheticsScore", qualityScoreObject.toString());
                    resultJsonObject.put("aestheticsScoreList", GsonUtil.getGson().toJson(qualityScore));
                    break;
                case "label":
                    Label label = new Label();
                    label.setCategory(DEFAULT_LABEL_CATEGORY);
                    label.setLabelContent(new ArrayList<>());
                    // The label is stored as the Gson string of a Label with category -2 and empty
                    // content.
                    resultJsonObject.put("label", GsonUtil.getGson().toJson(label));
                    break;
                case "common_text":
                    Text text = new Text();
                    resultJsonObject.put("common_text", GsonUtil.getGson().toJson(text));
                    break;
                default:
                    break;
            }
            result = resultJsonObject.toString();
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error: " + e.getMessage());
        }
        return result;
    }

    @Override
    public int checkFrame(Frame frame) {
        // Only the base result 210 is treated as a usable bitmap. The base resize result 211
        // becomes 200, the normalize signal; a failure code is returned as it is.
        int checkResult = super.checkFrame(frame);
        if (checkResult == 210) {
            Bitmap bmp = frame.getBitmap();
            // A file path that cannot be decoded leaves no bitmap.
            if (bmp == null) {
                HiAILog.e(TAG, "Input frame or bitmap is null");
                return 201;
            }
            // Example: a 3000 x 3000 bitmap has 9,000,000 pixels, which is above 6,553,600, so the
            // check returns 200 and detect normalizes the bitmap. A 2560 x 2560 bitmap is exactly
            // at the limit and passes as 210.
            if ((bmp.getHeight() * bmp.getWidth()) > getPicelLimit()) {
                HiAILog.e(TAG, "Image is too large than " + getPicelLimit());
                return 200;
            } else {
                return 210;
            }
        } else {
            return checkResult == 211 ? 200 : checkResult;
        }
    }

    @Override
    protected int getPicelLimit() {
        // Read by checkFrame above in place of the base limit.
        return PICEL_LIMIT_MULTI;
    }

    @Override
    public <T> T convertResult(JSONObject result, String apiJsonKey) {
        String resultJson = null;
        try {
            resultJson = result.getString(apiJsonKey);
            HiAILog.d(TAG, "result : " + resultJson);
            if (resultJson != null) {
                JSONObject objInner = new JSONObject(resultJson);
                Constructor<?> constructor = API_CLZ_MAP.get(apiJsonKey).getDeclaredConstructor(Context.class);
                Object object = constructor.newInstance(getContext());
                // getDeclaredMethod finds only a convertResult declared in that class itself, not
                // an inherited one.
                Method method = API_CLZ_MAP.get(apiJsonKey).getDeclaredMethod("convertResult", JSONObject.class);
                return (T) method.invoke(object, objInner);
            } else {
                HiAILog.w(TAG, apiJsonKey + " result is null");
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
        } catch (InstantiationException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
        } catch (IllegalAccessException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
        } catch (InvocationTargetException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // No plugin requests are returned for the combined detector.
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        return pluginRequests;
    }

    @Override
    public int getAvailability() {
        // Always reports 0. The text detector's availability is checked separately in detectText.
        return 0;
    }

    @Override
    public int release() {
        // Mirrors prepare: in plugin mode this object started no engine, and each sub-detector has
        // already been released after its own call.
        if (sPluginServiceFlag) {
            return 0;
        }
        return super.release();
    }
}
