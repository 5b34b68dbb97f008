/*
 * Detects place landmarks in an image and offers two entry points that bridge to each other. The
 * deprecated detect(Frame, IVisionCallback) returns a JSON result, while detect(VisionImage, List,
 * VisionCallback) returns an int code and fills a list or calls back. When sPluginServiceFlag is
 * set, the Frame entry goes through detectNew to the plugin path, which sends the bitmap to the
 * engine and parses its cloud_result JSON. When the flag is clear, the VisionImage entry goes
 * through detectOld to the Frame entry's service call. convertResult and convertLandmarkResult
 * translate between the JSON form and the PlaceLandMark list.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.image.detector.CloudPlaceLandMarkConfiguration;
import com.huawei.hiai.vision.visionkit.image.entity.PlaceLandMark;
import com.huawei.hiai.vision.visionkit.image.entity.PlaceLandMarkConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * place land mark detector
 *
 */
public class PlaceLandMarkDetector extends VisionBase {
    private static final String TAG = "PlaceLandMarkDetector";

    /**
     * Minimum bitmap width that checkImage accepts, with MIN_HEIGHT as the matching height bound.
     * A smaller image makes the VisionImage detect return 200.
     */
    private static final int MIN_WIDTH = 300;

    private static final int MIN_HEIGHT = 300;

    /**
     * Parameters for the service path of detect(Frame, ...) only, serialized to JSON. It has no
     * default, so that path returns code 200 until setPlaceLandMarkConfiguration is called.
     */
    private PlaceLandMarkConfiguration mConfiguration;

    /**
     * Configuration for the plugin path: it supplies the input Bundle and the process mode, and it
     * starts as a builder default.
     */
    private CloudPlaceLandMarkConfiguration mVisionConfiguration;

    /**
     * constructor, init VisionBase
     *
     * @param ctx Context
     */
    public PlaceLandMarkDetector(Context ctx) {
        super(ctx);
        mVisionConfiguration = new CloudPlaceLandMarkConfiguration.Builder().build();
    }

    /**
     * Returns the same value that the service path adds as the Feature's detect type.
     */
    @Override
    public int getEngineType() {
        return 131097;
    }

    /**
     * detect place land mark of an bitmap, then call visionCallBack with result to
     * receptor app
     *
     * @param frame frame
     * @param cb    IVisionCallback
     * @return JSONObject result
     * @Deprecated Old interface for landmark detection.
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback cb) {
        CVLog.d(TAG, "detect");
        Bitmap bitmap;
        // checkFrame's code picks the bitmap: 211 takes the frame's target bitmap and 210 its
        // plain bitmap. Any other code is wrapped by assemblerResultCode and returned without
        // running detection.
        int result = checkFrame(frame);
        if (result == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (result == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(result);
        }
        result = prepare();
        if (0 != result) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + result);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(result);
        }

        // With the plugin service, the chosen bitmap goes to detectNew, which runs the
        // int-returning detect synchronously and rebuilds a JSON result; without it, the service
        // is called directly. The two bridges point in opposite directions under the same flag, so
        // they do not call each other in a loop.
        if (sPluginServiceFlag) {
            return detectNew(bitmap);
        } else {
            Gson gson = getGson();
            try {
                Feature f = new Feature();
                // The Feature carries the detect type and, set below, the landmark configuration
                // as a JSON string.
                f.addDetectType(131097);
                if (null != mConfiguration) {
                    f.setParameters(gson.toJson(mConfiguration));
                } else {
                    CVLog.e(TAG, "mConfiguration IS NULL,please setPlaceLandMarkConfiguration");
                    return assemblerResultCode(200);
                }
                // cb is passed straight through to the service. The returned AnnotateResult's
                // string is parsed as the JSON result, and a missing result maps to 101.
                AnnotateResult ret = service.visionDetectImage(bitmap, f, cb);
                recyclerBitmap(frame, bitmap);
                if (null != ret && null != ret.getResult()) {
                    return new JSONObject(ret.getResult());
                } else {
                    CVLog.e(TAG, "detect error: result is null");
                    return assemblerResultCode(101);
                }
            } catch (RemoteException e) {
                CVLog.e(TAG, "convert json error: " + e.getMessage());
            } catch (JSONException e) {
                CVLog.e(TAG, "convert json error: " + e.getMessage());
            }
            // Both exception cases fall through to here and report 101.
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(101);
        }
    }

    /**
     * convert JSONObject result to List<PlaceLandMark>
     *
     * @param result JSONObject
     * @return List<PlaceLandMark>
     */
    public List<PlaceLandMark> convertResult(JSONObject result) {
        // Returns null for a null object, a missing placeLandMarks key, or a JSON error. Otherwise
        // the key's value is read as a string and parsed by Gson as a JSON array of PlaceLandMark.
        // That is the same string form that convertLandmarkResult writes.
        if (null == result) {
            CVLog.e(TAG, "convertResult object is null ");
            return null;
        }
        if (!result.has("placeLandMarks")) {
            CVLog.e(TAG, "convertResult no placeLandMark result ");
            return null;
        }
        Gson gson = getGson();
        try {
            String placeLandMarks = result.getString("placeLandMarks");
            if (null != placeLandMarks) {
                // The anonymous TypeToken subclass keeps the generic List<PlaceLandMark> type, so
                // Gson builds PlaceLandMark elements rather than generic maps.
                Type type = new TypeToken<List<PlaceLandMark>>() {
                }.getType();
                return gson.fromJson(placeLandMarks, type);
            } else {
                CVLog.d(TAG, "There is no value in the object(result)");
                return null;
            }
        } catch (JSONException e) {
            CVLog.e(TAG, "get json string error: " + e.getMessage());
            return null;
        }
    }

    /**
     * set PlaceLandMarkConfiguration
     *
     * @param configuration PlaceLandMarkConfiguration
     */
    public void setPlaceLandMarkConfiguration(PlaceLandMarkConfiguration configuration) {
        // Only the service path of detect(Frame, ...) reads this value.
        mConfiguration = configuration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Requests plugin 656445, the same ID that getAPIID reports.
        PluginRequest pluginRequest = new PluginRequest(656445);
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    /**
     * set PlaceLandMarkConfiguration
     *
     * @param configuration CloudPlaceLandMarkConfiguration
     */
    public void setConfiguration(CloudPlaceLandMarkConfiguration configuration) {
        // Used from the next plugin-path detect onward for its input Bundle and process mode.
        mVisionConfiguration = configuration;
    }

    @Override
    public CloudPlaceLandMarkConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "getAPIID is 656445");
        return 656445;
    }

    /**
     * detect landmark of an image, then call visionCallBack with result to
     * receptor app
     *
     * @param image    VisionImage
     * @param cb       VisionCallback
     * @param placeLandMarks List<PlaceLandMark>
     * @return int result
     * @see VisionImage
     * @see VisionCallback
     */
    public int detect(VisionImage image, List<PlaceLandMark> placeLandMarks,
                      VisionCallback<List<PlaceLandMark>> cb) {
        // Returns 201 for a null image or when both outputs are null, 200 when checkImage rejects
        // the bitmap, and the prepare code when that is not 0. Otherwise it returns the code from
        // detectOld or from the plugin path. The image must carry a bitmap, because checkImage and
        // the engine input both use getBitmap.
        HiAILog.i(TAG, "PlaceLandMark detector unsing plugin interface");
        if (image == null || (placeLandMarks == null && cb == null)) {
            HiAILog.e(TAG, "PlaceLandMark detector Input illegal");
            return 201;
        }

        // For example, a 299 by 400 bitmap fails checkImage and gives 200, while 300 by 300
        // passes.
        if (!checkImage(image)) {
            HiAILog.e(TAG, "PlaceLandMark detector Input illegal");
            return 200;
        }

        Bitmap bitmap = image.getBitmap();
        int result = prepare();
        if (result != 0) {
            return result;
        }

        // The old-path adapter returns 0 on success even when a callback is given, unlike the 700
        // of the plugin path.
        if (!sPluginServiceFlag) {
            /*
            plugin adapter for old interface detect from non-plugin.
             */
            return detectOld(image, placeLandMarks, cb);
        }

        // A callback takes precedence. placeLandMarks is then not filled and 700 is returned.
        boolean isAsync = (cb != null);
        // The lock, condition, result list and code are created per call, so concurrent detect
        // calls do not share wait state.
        Lock callbackLock = new ReentrantLock();
        Condition callbackCondition = callbackLock.newCondition();
        List<PlaceLandMark> landMarkResult = new ArrayList<>();
        // -1 until the plugin answers: 0 for a result, the engine's code for an error.
        final int[] code = {-1};

        IHiAIVisionCallback iCVCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                HiAILog.d(TAG, "onResult");
                // Expects a cloud_result string holding a JSON object with a placeLandMarks entry.
                // Anything else is dropped without a signal, so a sync caller waits the full 5000
                // ms and gets 102.
                if (resultBundle == null || resultBundle.getString("cloud_result") == null) {
                    HiAILog.e(TAG, "result is null!");
                    return;
                }
                String resultStr = resultBundle.getString("cloud_result");
                List<PlaceLandMark> converted = null;
                try {
                    converted = convertResult(new JSONObject(resultStr));
                } catch (JSONException e) {
                    HiAILog.e(TAG, "convert json result failed!" + e.toString());
                    return;
                }
                if (converted == null) {
                    HiAILog.e(TAG, "result is null!");
                    return;
                }
                // Items are added before the lock is taken to signal, and the waiting thread
                // copies them only after reacquiring that lock, so the lock makes these writes
                // visible to it.
                for (final PlaceLandMark it : converted) {
                    landMarkResult.add(it);
                    HiAILog.d(TAG, "placeLandMark data = " + it.toString());
                }
                if (isAsync) {
                    // In async mode, the same list object that collected the items is handed to
                    // the callback.
                    cb.onResult(landMarkResult);
                }
                else {
                    callbackLock.lock();
                    try {
                        code[0] = 0;
                        callbackCondition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            @Override
            public void onError(int resultCode) throws RemoteException {
                HiAILog.d(TAG, "onError");
                // In async mode the error code is forwarded as is; in sync mode the stored code is
                // what detect returns.
                if (isAsync) {
                    cb.onError(resultCode);
                }
                else {
                    callbackLock.lock();
                    try {
                        code[0] = resultCode;
                        callbackCondition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            // Info bundles are ignored.
            @Override
            public void onInfo(Bundle infoBundle) throws RemoteException {
            }
        };

        // The bitmap goes into the configuration's Bundle unscaled, under bitmap_input. Mode 1
        // runs it through mEngine, any other mode through a reflective run(Bundle, Object) call,
        // and a throw on either path gives 101.
        Bundle inputBundle = mVisionConfiguration.getParam();
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG, "out mode detect");
            HiAILog.d(TAG, "target bitmap is" + bitmap.getWidth() + " * " + bitmap.getHeight());
            inputBundle.putParcelable("bitmap_input", bitmap);
            try {
                mEngine.run(inputBundle, iCVCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built run error" + e.getMessage());
                return 101;
            }
        } else {
            HiAILog.d(TAG, "in mode detect");
            inputBundle.putParcelable("bitmap_input", bitmap);
            try {
                mReflect.call("run", Bundle.class, Object.class).invoke(inputBundle, iCVCallback);
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
                return 101;
            }
        }
        // Checking code before awaiting covers an answer that arrived while run was still
        // executing, whose signal came before anyone waited.
        if (!isAsync) {
            callbackLock.lock();
            try {
                // Waits up to 5000 ms unless the plugin has already answered; no answer by then
                // gives 102.
                if (code[0] == -1 && !callbackCondition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // A stored non-zero code is returned unchanged. A 0 appends the collected landmarks to
            // the caller's list after whatever it already held.
            if (code[0] != 0) {
                return code[0];
            }
            for (final PlaceLandMark it : landMarkResult) {
                placeLandMarks.add(it);
            }

            return 0;
        }
        // In async mode the outcome goes to cb, and 700 is returned without waiting.
        return 700;
    }

    /**
     plugin adapter for old interface detect from non-plugin.
     */
    private int detectOld(VisionImage image,
                          List<PlaceLandMark> landMarkResult, VisionCallback<List<PlaceLandMark>> cb) {
        // Wraps the image's bitmap in a new Frame, runs the deprecated detect with no
        // IVisionCallback, and reads the code from its JSON with getResultCode. This method is
        // reached only when sPluginServiceFlag is clear, so the deprecated detect takes its
        // service branch.
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        JSONObject detectResultOld = detect(frame, null);
        int detectCode = getResultCode(detectResultOld);
        if (detectCode != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + detectCode);
            // Without a callback the failure code is returned; with one it also goes to onError.
            if (cb == null) {
                return detectCode;
            } else {
                cb.onError(detectCode);
                return detectCode;
            }
        }

        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        // On success the code is 0 whether or not a callback is given. Without one, landmarks are
        // appended to the caller's list, and a null conversion adds nothing.
        if (cb == null) {
            List<PlaceLandMark> converted = convertResult(detectResultOld);
            if (converted != null) {
                landMarkResult.addAll(converted);
            }
        } else {
            cb.onResult(convertResult(detectResultOld));
        }
        return 0;
    }

    /**
     * plugin adapter for new interface detect from plugin.
     *
     * @param bitmap the bitmap chosen in detect(Frame...)
     * @return JSONObject landmark detect result
     */
    private JSONObject detectNew(Bitmap bitmap) {
        JSONObject cvResult = null;
        List<PlaceLandMark> placeLandMarks = new ArrayList<>();
        // Wraps the bitmap chosen in detect(Frame...), the target one for code 211. No callback is
        // passed, so the sync path with its 5000 ms wait runs.
        VisionImage image = VisionImage.fromBitmap(bitmap);
        int detectCode = detect(image, placeLandMarks, null);
        if (detectCode != 0) {
            HiAILog.e(TAG, "detect from plugin interface failed. result: " + detectCode);
            return assemblerResultCode(detectCode);
        }
        // The landmark list is rebuilt into the JSON shape that the service path returns:
        // resultCode 0 and placeLandMarks as a JSON string. A plugin failure code is wrapped by
        // assemblerResultCode instead.
        AnnotateResult annotateResult = convertLandmarkResult(placeLandMarks);
        try {
            HiAILog.i(TAG, "detect from plugin interface successfully");
            cvResult = new JSONObject(annotateResult.getResult());
        } catch (JSONException e) {
            HiAILog.e(TAG, "detect from plugin interface failed. json error: " + e.getMessage());
            return assemblerResultCode(101);
        }
        return cvResult;
    }

    /**
     * plugin adapter for convert List<PlaceLandMark> to JSON.
     *
     * @param placeLandMarks List<PlaceLandMark>
     * @return AnnotateResult
     */
    public AnnotateResult convertLandmarkResult(List<PlaceLandMark> placeLandMarks) {
        // Two landmarks give a result like {"resultCode":0,"placeLandMarks":"[{...},{...}]"}. The
        // list is serialized to a string first, so the value is a quoted string rather than a
        // nested array, and convertResult parses it back the same way. On a JSONException the
        // result string is set to null.
        AnnotateResult annotateResult = new AnnotateResult();

        JSONObject resultJson;
        // Uses GsonUtil's Gson, whereas convertResult uses getGson.
        Gson gson = GsonUtil.getGson();
        try {
            resultJson = new JSONObject();
            resultJson.put("resultCode", 0);
            resultJson.put("placeLandMarks", gson.toJson(placeLandMarks));
            annotateResult.setResult(resultJson.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertLandmarkResult convert json error: " + e.getMessage());
            annotateResult.setResult(null);
        }
        return annotateResult;
    }

    /**
     * Accepts a bitmap only when both sides are at least 300 pixels. It calls getBitmap directly,
     * so the image must hold a bitmap.
     */
    protected boolean checkImage(VisionImage image) {
        boolean ret = false;
        int height = image.getBitmap().getHeight();
        int width = image.getBitmap().getWidth();
        if ((height < MIN_HEIGHT) || (width < MIN_WIDTH)) {
            return ret;
        }
        ret = true;
        return ret;
    }

}
