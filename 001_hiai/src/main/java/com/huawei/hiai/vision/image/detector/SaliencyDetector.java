package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.SaliencyResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class SaliencyDetector extends VisionBase {
    private static final String TAG = "SaliencyDetector";

    /**
     * Default engine input size, used only when the engine ability has no "fix_width" or
     * "fix_height".
     */
    private static final int IMAGE_WIDTH_SIZE = 192;
    private static final int IMAGE_HEIGHT_SIZE = 192;
    /**
     * Upper bound in milliseconds for the synchronous wait in detect.
     */
    private static final int MAX_DETECT_TIME = 5000;

    private SaliencyDetectConfiguration mVisionConfiguration;

    public SaliencyDetector(Context context) {
        super(context);
        mVisionConfiguration = new SaliencyDetectConfiguration.Builder().build();
    }

    public SaliencyDetector(Context context, SaliencyDetectConfiguration config) {
        super(context);
        mVisionConfiguration = config;
    }

    /**
     * Get engine type.
     *
     * @return int EngineType
     */
    @Override
    public int getEngineType() {
        return -2;
    }

    /**
     * get configuration.
     *
     * @return SaliencyDetectConfiguration
     */
    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * set configuration.
     *
     * @param configuration SaliencyDetectConfiguration configuration.
     */
    public void setConfiguration(SaliencyDetectConfiguration configuration) {
        mVisionConfiguration = configuration;
    }

    /**
     * Process the jsonObject to a result SaliencyResult.
     *
     * @param jsonObject The jsonObject of detect result
     * @return A SaliencyResult
     */
    public SaliencyResult convertResult(JSONObject jsonObject) {

        if (jsonObject == null) {
            CVLog.e(TAG,  "JSONObject is null");
            return null;
        }

        // The result is read from the "object" key as a JSON string of one SaliencyResult. Null is
        // returned for a null object, a missing key, or a read error.
        if (!jsonObject.has("object")) {
            CVLog.e(TAG,  "convertResult no Object result ");
            return null;
        }

        Gson gson = getGson();
        String result;
        try {
            result = jsonObject.getString("object");

            if (result != null) {
                return gson.fromJson(result, SaliencyResult.class);
            } else {
                CVLog.d(TAG,  "There is no Object in the object(result)");
            }
        } catch (JSONException e) {
            CVLog.e(TAG,  "get json string error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Construct a callback function which will be called
     * after detect completed.
     * In asynchronous mode it forwards the result, in synchronous mode it stores 0 or the error
     * code in resultCodes and wakes the waiting caller.
     *
     */
    private IHiAIVisionCallback createVisionCallback(boolean isAsync, Lock callbackLock, Condition condition,
                                                     SaliencyResult asyncSaliencyResult,
                                                     VisionCallback<SaliencyResult> callback, int[] resultCodes) {
        IHiAIVisionCallback cvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle data) throws RemoteException {
                CVLog.d(TAG,  "onResult");
                // An incomplete result returns without signalling or forwarding. A synchronous
                // caller then waits the full MAX_DETECT_TIME and returns 102; an async callback
                // gets nothing.
                if (data == null || data.getFloatArray("saliency_rects") == null || data.getFloatArray("saliency_masks") == null) {
                    CVLog.e(TAG,  "result is null");
                    return;
                }
                // Both arrays are stored in the shared result object, which detect copies into the
                // caller's result in synchronous mode.
                asyncSaliencyResult.setObjectRects(data.getFloatArray("saliency_rects"));
                asyncSaliencyResult.setObjectMasks(data.getFloatArray("saliency_masks"));
                if (isAsync) {
                    // Asynchronous mode
                    CVLog.d(TAG,  "onResult in Async");
                    callback.onResult(asyncSaliencyResult);
                } else {
                    // Synchronous mode
                    CVLog.d(TAG,  "lock onResult");
                    callbackLock.lock();

                    try {
                        resultCodes[0] = 0;
                        condition.signalAll();
                    } finally {
                        CVLog.d(TAG,  "unlock onResult");
                        callbackLock.unlock();
                    }
                }

            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                CVLog.d(TAG,  "onError");
                // In sync mode the error code is stored for detect to return.
                if (isAsync) {
                    // Asynchronous mode
                    callback.onError(errorCode);
                } else {
                    // Synchronous mode
                    callbackLock.lock();

                    try {
                        resultCodes[0] = errorCode;
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }

            }

            @Override
            public void onInfo(Bundle data) throws RemoteException {

            }
        };
        return cvCallback;
    }

    /**
     * createInputBundle
     *
     * @param image  input image
     * @param inputBundle input Bundle
     */
    private void createInputBundle(VisionImage image, Bundle inputBundle) {

        Bitmap bmTarget = image.getBitmap();
        Log.d(TAG,  "target bitmap is" + bmTarget.getWidth() + " * " + bmTarget.getHeight());
        // The original width and height are sent as floats next to the scaled image. The caller's
        // bitmap is not recycled here.
        inputBundle.putFloat("saliency_originW", image.getBitmap().getWidth());
        inputBundle.putFloat("saliency_originH", image.getBitmap().getHeight());

        // Scaled with filtering to the engine's fixed size, or 192 x 192 by default.
        bmTarget = Bitmap.createScaledBitmap(
                bmTarget, mAbility.getInt("fix_width", IMAGE_WIDTH_SIZE), mAbility.getInt("fix_height", IMAGE_HEIGHT_SIZE),
                true);

        inputBundle.putParcelable("bitmap_input", bmTarget);
    }

    /**
     * This is the main api of saliency detector.It detects image then fills the saliency result.
     *
     * @param image  input image
     * @param result saliency result filled in synchronous mode
     * @param callback Asynchronous mode if callback is not null
     * @return int Result Code
     */
    public int detect(final VisionImage image, final SaliencyResult result,
                      final VisionCallback<SaliencyResult> callback) {
        CVLog.i(TAG,  "saliency detector in plugin apk");
        // 201 when there is no image, or no place to deliver a result: neither a result object nor
        // a callback.
        if (image == null || (result == null && callback == null)) {
            return 201;
        }

        int initCode = prepare();
        if (initCode != 0) {
            return initCode;
        }

        boolean isAsync = callback != null;

        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        SaliencyResult asyncSaliencyResult = new SaliencyResult();
        // -1 until the engine answers in synchronous mode.
        final int[] resultCodes = {-1};

        IHiAIVisionCallback visionCallback = createVisionCallback(isAsync, callbackLock, condition, asyncSaliencyResult,
                callback, resultCodes);

        // Input entries are added to the bundle returned by the configuration.
        Bundle inputBundle = mVisionConfiguration.getParam();
        // Both branches build the same input; only the transport differs. A run error is logged
        // and returns 101, as no callback will fire.
        if (mVisionConfiguration.getProcessMode() == 1) {
            CVLog.d(TAG,  "out mode detect");
            createInputBundle(image,inputBundle);
            try {
                mEngine.run(inputBundle, visionCallback);
            } catch (RemoteException e) {
                CVLog.e(TAG,  "out-built run error" + e.getMessage());
                return 101;
            }
        } else {
            CVLog.d(TAG,  "in mode detect");
            createInputBundle(image,inputBundle);

            try {
                mReflect.call("run", new Class[]{Bundle.class, Object.class}).invoke(new Object[]{inputBundle, visionCallback});
            } catch (ReflectiveOperationException e) {
                CVLog.e(TAG,  "mix-built run error" + e.getMessage());
                return 101;
            }
        }

        if (!isAsync) {
            callbackLock.lock();
            try {
                // Waits only while no answer has come; a timeout returns 102.
                if (resultCodes[0] == -1 && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                // Interruption returns 102 and leaves the caller's result untouched.
                return 102;
            } finally {
                CVLog.d(TAG,  "unlock in Sync mod");
                callbackLock.unlock();
            }
            if (resultCodes[0] != 0) {
                return resultCodes[0];
            }
            result.setObjectMasks(asyncSaliencyResult.getObjectMasks());
            result.setObjectRects(asyncSaliencyResult.getObjectRects());
            return 0;
        }

        // 700 means asynchronous mode: the result arrives later through the callback.
        return 700;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest request = new PluginRequest(getAPIID());
        List<PluginRequest> requestArrayList = new ArrayList<>();
        requestArrayList.add(request);
        return requestArrayList;
    }

    @Override
    protected int getAPIID(){
        return 656435;
    }
}
