package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.Scene;
import com.huawei.hiai.vision.visionkit.image.detector.SceneConfiguration;
import com.huawei.hiai.vision.visionkit.image.entity.BasicConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides scene detection APIs.
 *
 * <p>Obtain a SceneDetector instance using <code>SceneDetector (Context) </code>. Then, call
 * {@link #detect(VisionImage, Scene, VisionCallback)} to perform detection.</p>
 *
 */
public class SceneDetector extends VisionBase {
    private static final String TAG = "SceneDetector";

    private BasicConfiguration mConfiguration;

    /**
     * Supplies the parameter bundle and the process mode for the plugin path. getConfiguration()
     * returns it.
     */
    private SceneConfiguration mVisionConfiguration;

    /**
     * Constructor. Creates a default vision configuration.
     *
     * @param context Context
     * @see com.huawei.hiai.vision.visionkit.image.detector.SceneConfiguration.Builder
     */
    public SceneDetector(Context context) {
        super(context);
        // Builds a default configuration, so this constructor always leaves a configuration in
        // place for runModeDetect.
        mVisionConfiguration = new SceneConfiguration.Builder().build();
    }

    /**
     * Constructor. Uses the specified vision configuration.
     *
     * <p>The process mode of the configuration selects whether detection runs in the current
     * process or in the out-built engine.</p>
     *
     * @param context    Context
     * @param configuration Vision configuration
     * @see com.huawei.hiai.vision.visionkit.image.detector.SceneConfiguration.Builder
     */
    public SceneDetector(Context context, SceneConfiguration configuration) {
        super(context);
        // Stored as given. runModeDetect reads its process mode on every call.
        mVisionConfiguration = configuration;
    }

    @Override
    public int getEngineType() {
        // The same value is used as the detect type of the legacy Feature in detect(Frame,
        // IVisionCallback).
        return 131081;
    }

    @Override
    protected int getAPIID() {
        return 656405;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Each detector issues exactly one plugin request, keyed by getAPIID(), so the list is
        // sized for one element.
        PluginRequest pluginRequest = new PluginRequest(getAPIID());
        List<PluginRequest> pluginRequests = new ArrayList<PluginRequest>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    /**
     *
     * @deprecated use detect(VisionImage visionImage, Scene sceneResult, VisionCallback<Scene> visionCallBack) instead
     * @param frame    Input frame
     * @param callback Callback used to transfer results in asynchronous mode
     * @return detection result or error message
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        CVLog.d(TAG, "detect");
        int checkframeResult = checkFrame(frame);
        Bitmap bitmap;
        // A checkFrame result of 211 selects the frame's target bitmap and 210 selects the raw
        // bitmap. Any other value is returned as error JSON before a bitmap is chosen, so nothing
        // needs recycling on that path.
        if (211 == checkframeResult) {
            bitmap = frame.getTargetBitmap();
        } else if (210 != checkframeResult){
            return assemblerResultCode(checkframeResult);
        } else {
            bitmap = frame.getBitmap();
        }
        // The engine must be prepared before either path runs. On failure the chosen bitmap is
        // still recycled.
        int status = prepare();

        if (status != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        }

        // With the plugin service the call is delegated to detectNew, which runs synchronously and
        // wraps the Scene back into JSON.
        if (sPluginServiceFlag) {
            return detectNew(frame);
        }

        // The detect type matches getEngineType(). The parameters travel as a JSON string.
        Feature feature = new Feature();
        feature.addDetectType(131081);
        feature.setParameters(getGson().toJson(mConfiguration));
        try {
            // From here on every exit recycles the bitmap: a parsed result, a null result, or
            // either exception.
            AnnotateResult result = service.visionDetectImage(bitmap, feature, callback);
            if (result != null && result.getResult() != null) {
                recyclerBitmap(frame, bitmap);
                return new JSONObject(result.getResult());
            } else {
                CVLog.e(TAG, "detect error: result is null");
                recyclerBitmap(frame, bitmap);
                return assemblerResultCode(101);
            }
        } catch (RemoteException e) {
            CVLog.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            CVLog.e(TAG, "convert json error: " + e.getMessage());
        }
        // Reached only after a RemoteException or JSONException.
        recyclerBitmap(frame, bitmap);
        return assemblerResultCode(101);
    }

    private JSONObject detectNew(Frame frame) {
        int resultCode;
        // A null callback makes the call synchronous, so sceneResult is filled once detect returns
        // 0.
        Scene sceneResult = new Scene(0);
        VisionImage visionImage = VisionImage.fromBitmap(frame.getBitmap());
        resultCode = detect(visionImage, sceneResult, null);
        if (0 == resultCode) {
            JSONObject jsonResult = new JSONObject();
            Gson gson = getGson();
            try {
                jsonResult.put("resultCode", resultCode);
                // The scene is stored as a JSON string rather than a nested object, e.g.
                // {"resultCode":0,"scene":"{...}"}. convertResult reads it back with getString.
                jsonResult.put("scene", gson.toJson(sceneResult));
                return jsonResult;
            } catch (JSONException e) {
                CVLog.e(TAG, "convert json error");
            }
            return assemblerResultCode(101);
        }
        return assemblerResultCode(resultCode);
    }
    
    /**
     * Runs scene detection.
     *
     * <p>Without a callback the call is synchronous: the result is written to
     * <code>sceneResults</code> and 0 is returned. With a callback the result is delivered
     * through the callback and 700 is returned.</p>
     * <p>If a call fails, the return value is the error code.</p>
     *
     * @param visionImage           Captured image  {@link VisionImage}
     * @param sceneResults          scene detection result.
     * @param visionCallBack        scene detection callback
     * @return result code
     */
    public int detect(VisionImage visionImage, Scene sceneResults, VisionCallback<Scene> visionCallBack) {
        CVLog.i(TAG, "scene detector unsing plugin interface");
        // Either an output object or a callback is required. A null image or missing outputs
        // return 201 before the engine is touched.
        if(visionImage == null || (sceneResults == null && visionCallBack == null)) {
            return 201;
        }
        // checkVisionImage only ever returns 210, meaning continue, or 201.
        int resultCode = checkVisionImage(visionImage);
        if (210 != resultCode){
            return resultCode;
        }
        //init engine
        resultCode = prepare();
        if (resultCode != 0) {
            return resultCode;
        }

        // detectOld calls the legacy detect, which tests the same flag and so stays on the legacy
        // path instead of coming back here.
        if (!sPluginServiceFlag) {
            return detectOld(visionImage, sceneResults, visionCallBack);
        }

        boolean isAsync = null != visionCallBack;
        // A new lock and condition per call keep concurrent synchronous calls from waking each
        // other.
        final Lock callbackLock = new ReentrantLock();
        final Condition cond = callbackLock.newCondition();
        // Starts at type 0. In synchronous mode its type is copied into sceneResults after the
        // wait. In asynchronous mode this same object is handed to the caller's callback.
        final Scene asyncResult = new Scene(0);
        // Starts at 101 and is overwritten only by onResult (0) or onError. If the wait ends with
        // neither having run, 101 is what the caller gets back.
        final int[] resultCodeArr = {101};
        IHiAIVisionCallback hiVisionCallBack = getVisionCallback(isAsync, asyncResult, visionCallBack,
                callbackLock, cond, resultCodeArr);

        //run
        if (!runModeDetect(visionImage, hiVisionCallBack)) {
            return 101;
        }

        if (!isAsync) {
            // wait up to 5 seconds for the engine callback
            callbackLock.lock();
            try {
                // The wait is bounded to 5000 ms and skipped when the answer has already come, and
                // await releases the lock while waiting so the callback can acquire it to signal.
                // An interrupt returns 102.
                if (resultCodeArr[0] == 101) {
                    cond.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                CVLog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }
            sceneResults.setType(asyncResult.getType());
            return 0;
        } else {
            // 700 tells the caller that the result will arrive through visionCallBack.
            return 700;
        }

    }

    /**
     * Parses the returned JSON string to obtain a {@link Scene} object.
     *
     * @param jsonObject JSONObject
     * @return Scene
     */
    public Scene convertResult(JSONObject jsonObject) {
        // Returns null for a null object, a missing "scene" key or a JSON error, so callers must
        // check for null.
        if (null == jsonObject) {
            CVLog.e(TAG, "convertResult object is null ");
            return null;
        } else if (!jsonObject.has("scene")) {
            CVLog.e(TAG, "convertResult no scene result ");
            return null;
        }
        Gson gson = getGson();
        try {
            String scene = jsonObject.getString("scene");
            if (null != scene) {
                return gson.fromJson(scene, Scene.class);
            } else {
                CVLog.e(TAG,"get scene result null");
                return null;
            }
        } catch(JSONException e) {
            CVLog.e(TAG,"convertResult json error: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    private boolean runModeDetect(VisionImage visionImage, IHiAIVisionCallback hiVisionCallback) {
        // Every call writes "bitmap_input" and "process_mode" into this bundle before the run.
        Bundle param = mVisionConfiguration.getParam();
        Bitmap bitmap = getTargetBitmap(visionImage);
        param.putParcelable("bitmap_input", bitmap);

        // Process mode 1 runs through the remote engine. Any other value runs in-process through
        // the reflected "run(Bundle, Object)" method. Errors on either route are logged and
        // reported to the caller as false.
        if (mVisionConfiguration.getProcessMode() == 1) {
            CVLog.d(TAG, "out mode detect");
            param.putInt("process_mode", 1);
            try {
                mEngine.run(param, hiVisionCallback);
            } catch (RemoteException e) {
                CVLog.e(TAG, "out-built run error" + e.getMessage());
                return false;
            }
        } else {
            CVLog.d(TAG, "in mode detect");
            param.putInt("process_mode", 0);
            try {
                mReflect.call("run", new Class[]{Bundle.class, Object.class})
                        .invoke(new Object[]{param, hiVisionCallback});
            } catch (ReflectiveOperationException e) {
                CVLog.e(TAG, "mix-built run error" + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Bridges the plugin-style call onto the legacy Frame API with a null callback, so the JSON
     * result is available synchronously.
     */
    private int detectOld(VisionImage visionImage, Scene sceneResults, VisionCallback<Scene> visionCallback) {
        Frame frame = new Frame();
        frame.setBitmap(visionImage.getBitmap());
        JSONObject jsonObject = detect(frame,null);
        Scene scene;
        int resultCode  = getResultCode(jsonObject);
        if (resultCode != 0){
            CVLog.e(TAG, "detect from non-plugin interface failed. result: " + resultCode);
            if (null == visionCallback) {
                return resultCode;
            } else {
                visionCallback.onError(resultCode);
                return resultCode;
            }
        }
        CVLog.i(TAG, "detect from non-plugin interface successfully");
        if (null == visionCallback) {
            try {
                Gson gson = getGson();
                // get("scene").toString() yields the JSON text whether "scene" holds a string or a
                // nested object.
                scene = gson.fromJson(jsonObject.get("scene").toString(), Scene.class);
                sceneResults.setType(scene.getType());
                return resultCode;
            } catch (JSONException e) {
                CVLog.e(TAG, "json parse error");
                return 101;
            }
        }
        scene = convertResult(jsonObject);
        if (scene == null) {
            visionCallback.onError(101);
            return 101;
        }
        visionCallback.onResult(scene);
        return 0;
    }

    /**
     * Mirrors checkFrame's codes: 210 for any non-null image, 201 for null.
     */
    private int checkVisionImage(VisionImage visionImage) {
        if (visionImage == null) {
            CVLog.e(TAG, "Input frame or bitmap is null");
            return 201;
        }
        return 210;
    }

    /**
     * Binder callback shared by both modes. In asynchronous mode it forwards to the caller's
     * callback. In synchronous mode it stores the result code and wakes the thread waiting in
     * detect.
     */
    private IHiAIVisionCallback getVisionCallback(final boolean isAsync, final Scene asyncResult,
                                                  final VisionCallback<Scene> visionCallBack, final Lock callbackLock,
                                                  final Condition cond, final int[] resultCodeArr) {
        IHiAIVisionCallback hiVisionCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle result) throws RemoteException {
                CVLog.d(TAG, "onResult");
                Gson gson = getGson();
                // A bundle that lacks a "scene" string, or holds an empty one, is only logged.
                if (result != null && !result.getString("scene", "").isEmpty()) {
                    Scene scene = gson.fromJson(result.getString("scene"), Scene.class);
                    // The type and the code are written before signalling, so the waiting thread
                    // sees them once it reacquires the lock.
                    asyncResult.setType(scene.getType());
                    resultCodeArr[0] = 0;
                    if (isAsync) {
                        visionCallBack.onResult(asyncResult);
                    } else {
                        // signalAll requires holding the lock that owns the condition.
                        callbackLock.lock();
                        try {
                            cond.signalAll();
                        } finally {
                            callbackLock.unlock();
                        }
                    }
                } else {
                    CVLog.e(TAG, "result is null !");
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                CVLog.d(TAG, "onError");
                // In asynchronous mode the error code reaches the caller. In synchronous mode it is
                // stored for the waiter before the waiter is woken.
                resultCodeArr[0] = errorCode;
                if (isAsync) {
                    visionCallBack.onError(errorCode);
                } else {
                    callbackLock.lock();
                    try {
                        cond.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            // Info bundles are ignored.
            @Override
            public void onInfo(Bundle bundle) throws RemoteException {

            }
        };
        return hiVisionCallback;
    }
}
