package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import com.huawei.hiai.vision.visionkit.image.detector.BodySkeletons;
import com.huawei.hiai.vision.visionkit.image.detector.PeConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.PoseEstimationConfiguration;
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
 * PoseEstimationDetector
 * Pose estimation detect api for user
 *
 */

public class PoseEstimationDetector extends VisionBase{
    private static final String TAG = "PoseEstimationDetector";
    private PeConfiguration mVisionConfiguration;
    private PoseEstimationConfiguration mPoseEstimationConfiguration = null;

    /**
     * Fixed 256 x 256 input size for the old service path and for detect model 14 in the new path.
     */
    private static final int RESIZED_WIDTH = 256;
    private static final int RESIZED_HEIGHT = 256;

    /**
     * Pose estimation detector
     *
     * @param context the context of caller
     */
    public PoseEstimationDetector(Context context) {
        super(context);
        mVisionConfiguration = new PeConfiguration.Builder().build();
    }

    public PoseEstimationDetector(Context context, PeConfiguration configuration) {
        super(context);
        mVisionConfiguration = configuration;
    }

    /**
     * set Configuration.
     *
     * @param config  PeConfiguration PeConfiguration.
     */
    public void setConfiguration(PeConfiguration config) {
        mVisionConfiguration = config;
    }

    /**
     * getConfiguration.
     *
     * @return PeConfiguration.
     */
    @Override
    public PeConfiguration getConfiguration(){
        return mVisionConfiguration;
    }

    @Override
    public int getEngineType() {
        return 131102;
    }

    /**
     * set pe config for old service module.
     *
     * @param peConfig  old pose estimation config.
     */
    public void setPoseEstimationConfiguration(PoseEstimationConfiguration peConfig) {
        this.mPoseEstimationConfiguration = peConfig;
    }

    /**
     * set detect config for old service module.
     *
     * @param  bitmap  input bitmap.
     */
    private void setOldPeDefaultConfig(Bitmap bitmap) {
        // The old-style configuration is reused across calls, and its width and height are
        // overwritten each time with the size of the bitmap about to be scaled.
        if(mPoseEstimationConfiguration == null) {
            mPoseEstimationConfiguration = new PoseEstimationConfiguration(bitmap.getWidth(), bitmap.getHeight());
        } else {
            mPoseEstimationConfiguration.setWidth(bitmap.getWidth());
            mPoseEstimationConfiguration.setHeight(bitmap.getHeight());
        }

        CVLog.i(TAG, "setOldPeDefaultConfig!");
    }

    /**
     * check VisionImage.
     *
     * @param image  input VisionImage.
     * @return int engine status code.
     */
    private int checkVisionImage(VisionImage image) {
        // 201 rejects a null image or bitmap; 210 is the value the caller treats as acceptable
        // input.
        if (image == null || image.getBitmap() == null) {
            CVLog.e(TAG, "Input frame or bitmap is null");
            return 201;
        }
        return 210;
    }

    /**
     * Detect its pose estimation from a frame of data.
     * It will return a result when the calling ends,
     * and the result is stored in the JSONObject.
     * It will contain
     * CONSTANT_RESULT_CODE and CONSTANT_OBJECT_RESULT.
     * Get CONSTANT_RESULT_CODE by calling the convertResultCode method,
     * and get it by calling the convertResult method CONSTANT_OBJECT_RESULT.
     *
     * @param frame Frame frame.
     * @param cb IVisionCallback IVisionCallback callback function.
     * @return JSONObject Result Code.
     */
    public JSONObject detect(Frame frame, IVisionCallback cb) {
        // 211 selects the frame's target bitmap and 210 its plain bitmap. Any other code is
        // returned to the caller as the result.
        int checkframeResult = checkFrame(frame);

        Bitmap bitmap = null;
        if (checkframeResult == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkframeResult == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(checkframeResult);
        }

        // This must run before scaling, so the service gets the original width and height even
        // though it receives a 256 x 256 image.
        setOldPeDefaultConfig(bitmap);
        Bitmap reBitmap = Bitmap.createScaledBitmap(bitmap, RESIZED_WIDTH, RESIZED_HEIGHT,false);

        int result = prepare();

        if (result != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + result);
            // The scaled copy is released before the engine start failure is reported.
            recyclerBitmap(frame, reBitmap);
            return assemblerResultCode(result);
        }

        // The plugin engine path goes through detectNew and the VisionImage API, which uses
        // frame.getBitmap() and prepares the engine again.
        if(sPluginServiceFlag) {
            CVLog.i(TAG, "New engine is available");
            return detectNew(frame);
        }

        // Only the scaled copy is sent from here on, so the caller's bitmap is recycled and is
        // unusable after this call.
        bitmap.recycle();
        try {
            Feature feature = new Feature();
            feature.addDetectType(getEngineType());
            feature.setParameters(getGson().toJson(mPoseEstimationConfiguration));
            AnnotateResult annotateResult = service.visionDetectImage(reBitmap, feature, cb);
            if (annotateResult == null || annotateResult.getResult() == null) {
                recyclerBitmap(frame, reBitmap);
                // A missing service result is reported as 101.
                return assemblerResultCode(101);
            }

            JSONObject jsonObject = null;
            try {
                // If the result cannot be parsed, jsonObject stays null and null is returned
                // instead of a result code.
                jsonObject = resizeResult(new JSONObject(annotateResult.getResult()), frame);
            } catch (JSONException e) {
                CVLog.e(TAG, "get json result error: " + e.getMessage());
            }

            recyclerBitmap(frame, reBitmap);
            return jsonObject;

        } catch (RemoteException e) {
            // RemoteException means the service side failed, so it is mapped to 521.
            recyclerBitmap(frame, reBitmap);
            // service module side is down
            return assemblerResultCode(521);
        }
    }

    /**
     * Detect its pose estimation from a frame of data.
     * Synchronous if callback is null, asynchronous otherwise.
     *
     * @param image VisionImage frame
     * @param peResult List<BodySkeletons> BodySkeletons result
     * @param callback VisionCallback<List<BodySkeletons>>
     * @return int Result code
     */
    public int detect(VisionImage image, List<BodySkeletons> peResult, VisionCallback<List<BodySkeletons>> callback) {
        CVLog.d(TAG, "doPoseEstimation");

        // Returns 201 for a null image or bitmap, or for no result list and no callback, before
        // the engine is prepared.
        int checkframeResult = checkVisionImage(image);
        if (checkframeResult != 210) {
            return checkframeResult;
        }
        if (peResult == null && callback == null) {
            return 201;
        }

        Bitmap bitmap = image.getBitmap();
        int result = prepare();
        if (result != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + result);
            // The caller's bitmap is consumed even when the engine cannot start.
            recycleBitmap(bitmap);
            return result;
        }

        if(!sPluginServiceFlag) {
            CVLog.i(TAG, "Old engine is available");
            // The non-plugin service path wraps the image into a Frame and runs the Frame-based
            // detect.
            return detectOld(image, peResult, callback);
        }

        // Lock and condition are per call. The callback signals this condition to wake the
        // synchronous wait below.
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        boolean isAsync = callback != null;
        // The callback fills this list. It is copied into peResult only in synchronous mode.
        List<BodySkeletons> asyncResults = new ArrayList<BodySkeletons>(0);
        // -1 until the engine answers in sync mode, then 0 or the engine's error code.
        final int[] resultCodes = {-1};

        IHiAIVisionCallback iCvCallback = getVisionCallback(isAsync, asyncResults, callback, callbackLock, condition,
                resultCodes);
        CVLog.e(TAG, "IHiAIVisionCallback");

        // For model 14 this recycles the caller's bitmap. A failed run call returns 101.
        if (!runModeDetect(bitmap, iCvCallback)) {
            return 101;
        }
        if (!isAsync) {
            callbackLock.lock();
            try {
                // Waits only while no answer has come. A timeout after 5000 ms returns 102.
                if (resultCodes[0] == -1 && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG,  "time out for running");
                // Interruption is reported as 102, and peResult is left unchanged.
                return 102;
            } finally {
                callbackLock.unlock();
            }
            if (resultCodes[0] != 0) {
                return resultCodes[0];
            }
            peResult.addAll(asyncResults);
            CVLog.d(TAG, "get result");
            return 0;
        }
        // 700 means asynchronous mode: the result arrives later through the callback.
        return 700;
    }

    private IHiAIVisionCallback getVisionCallback(boolean isAsync, List<BodySkeletons> asyncResults,
                                                  VisionCallback<List<BodySkeletons>> visionCallBack,
                                                  Lock callbackLock, Condition condition, int[] resultCodes) {
        IHiAIVisionCallback iCvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle data) throws RemoteException {
                CVLog.d(TAG, "onResult");
                if(data != null){
                    // The engine returns the skeletons as a JSON list stored under "pe_json".
                    List<BodySkeletons> bodySkeletonsInfo = GsonUtil.getGson().fromJson(data.getString("pe_json")
                            , new TypeToken<List<BodySkeletons>>() {}.getType());
                    asyncResults.addAll(bodySkeletonsInfo);
                }else{
                    CVLog.i(TAG, "Bundle is null in pose estimation detector!");
                }

                // Async mode forwards the list, possibly empty when data is null; sync mode stores
                // 0 and wakes the waiting caller.
                if (isAsync) {
                    // async mode
                    visionCallBack.onResult(asyncResults);
                } else {
                    // sync mode
                    callbackLock.lock();

                    try {
                        resultCodes[0] = 0;
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                // In sync mode the error code is stored for the waiting caller to return.
                CVLog.d(TAG,  "onError");
                if (isAsync) {
                    // async mode
                    visionCallBack.onError(errorCode);
                } else {
                    // sync mode
                    callbackLock.lock();
                    try {
                        resultCodes[0] = errorCode;
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            // Info events are ignored.
            @Override
            public void onInfo(Bundle data) throws RemoteException {
                // no use
            }
        };
        return iCvCallback;
    }

    private boolean runModeDetect(Bitmap bitmap,IHiAIVisionCallback iCvCallback){
        // put common config
        Bundle inputBundle = new Bundle();
        // Width and height come from the bitmap as passed in, before any model 14 resize.
        inputBundle.putInt("fix_width", bitmap.getWidth());
        inputBundle.putInt("fix_height", bitmap.getHeight());

        // put detect type to bundle
        if (mVisionConfiguration.getDetectType() ==1){
            // Detect type 1 sets the single-frame flag; every other type clears it.
            inputBundle.putBoolean( "pe_yoga_if_one_frame",true);
        }else{
            inputBundle.putBoolean( "pe_yoga_if_one_frame",false);
        }

        // put model config to bundle, resize bitmap if input model is 14
        Bitmap reBitmap = null;
        // Model 14 scales to 256 x 256, recycles the original and expects 14 points. Any other
        // model sends the bitmap unchanged and expects 20 points.
        if (mVisionConfiguration.getDetectModel() == 14) {
            reBitmap = Bitmap.createScaledBitmap(bitmap, RESIZED_WIDTH, RESIZED_HEIGHT,false);
            bitmap.recycle();
            inputBundle.putInt( "pe_point_num" ,14);
        } else {
            reBitmap = bitmap;
            inputBundle.putInt( "pe_point_num" ,20);
        }

        inputBundle.putParcelable("bitmap_input", reBitmap);

        // do detect
        if (mVisionConfiguration.getProcessMode() == 1) {
            CVLog.d(TAG, "out mode detect");
            try {
                inputBundle.putInt("process_mode", 1);
                mEngine.run(inputBundle, iCvCallback);
            } catch (RemoteException e) {
                CVLog.e(TAG,  "out-built run error" + e.getMessage());
                return false;
            }
        } else {
            CVLog.d(TAG, "in mode detect");
            try {
                inputBundle.putInt("process_mode", 0);
                mReflect.call("run", new Class[]{Bundle.class, Object.class}).invoke(new Object[]{inputBundle, iCvCallback});
            } catch (ReflectiveOperationException e) {
                CVLog.e(TAG,  "mix-built run error" + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Scales the detected points back to the original frame size if the frame was resized.
     *
     * @param resultObject result save in JSONObject
     * @param frame frame
     * @return JSONObject result with resized points
     */
    private JSONObject resizeResult(JSONObject resultObject, Frame frame){
        JSONObject jsonObject = resultObject;
        // if need resize set result
        if(frame.isNeedResize()){
            List<BodySkeletons> peList = convertResult(resultObject);
            if (peList != null) {
                Gson gson = getGson();

                for(int i = 0; i < peList.size(); i++){
                    BodySkeletons bodySkeletons = peList.get(i);
                    // get point list
                    List<Point> oldPointList = bodySkeletons.getPosition();
                    // resize
                    int pointsCount = oldPointList.size();
                    List<Point> pointList = new ArrayList<Point>(0);
                    for (int j = 0; j < pointsCount; j++){
                        pointList.add(new Point((int)(oldPointList.get(j).x / frame.getScale()),(int)(oldPointList.get(j).y / frame.getScale())));
                    }
                    // set result and replace info
                    bodySkeletons.setPosition(pointList);
                    peList.set(i,bodySkeletons);
                }
                try {
                    // Replaces the result entry with the rescaled list. If it cannot be converted,
                    // the original object is returned unchanged.
                    jsonObject.put("PoseEstimationResult", gson.toJson(peList));
                }catch (JSONException e){
                    CVLog.e(TAG, "resizeResult error: " + e.getMessage());
                }
            }
        }
        return jsonObject;
    }

    /**
     * Convert PoseEstimation type result from json object.
     *
     * @param objectResult result, including CONSTANT_RESULT_CODE and CONSTANT_OBJECT_RESULT
     * @return List<BodySkeletons> Pose estimation detection result
     */
    public List<BodySkeletons> convertResult(JSONObject objectResult) {
        // Returns null for a null object, a missing "PoseEstimationResult" key, or a value that
        // cannot be read as a string. The value holds the skeleton list as a JSON string.
        if (objectResult == null) {
            CVLog.e(TAG, "convertResult JSONObject is null");
            return null;
        }

        if (!objectResult.has("PoseEstimationResult")) {
            CVLog.e(TAG, "convertResult no BodySkeletons result ");
            return null;
        }

        Gson gson = getGson();
        List<BodySkeletons>
                bodySkeletonsInfo = null;
        try {
            String result = objectResult.getString("PoseEstimationResult");
            if (result != null) {
                bodySkeletonsInfo = gson
                        .fromJson(result, new TypeToken<List<BodySkeletons>>() {}.getType());
                return bodySkeletonsInfo;
            } else {
                CVLog.d(TAG, "convertResult, no BodySkeletons in the object(result)");
            }
        } catch (JSONException e) {
            CVLog.e(TAG, "convertResult, json string error: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected int getAPIID(){
        return 657438;
    }

    private void recycleBitmap(Bitmap bitmap) {
        // recycle bitmap
        if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
        }
    }

    private int detectOld(VisionImage image, List<BodySkeletons> peResult, VisionCallback<List<BodySkeletons>> callback) {
        CVLog.d(TAG, "doPoseEstimation Old");
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        // Passes no service callback; the user callback is driven here from the returned JSON
        // instead.
        JSONObject result = detect(frame, null);
        int resultCode = this.getResultCode(result);
        // A missing JSON result or any nonzero code goes to onError, when a callback is set, and
        // is returned as is.
        if (resultCode != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + resultCode);
            if(callback != null) {
                callback.onError(resultCode);
            }
            return resultCode;
        } else {
            HiAILog.i(TAG, "detect from non-plugin interface successfully");
            if (result == null) {
                HiAILog.e(TAG, "JSONObject is null");
                return 101;
            }
            if(callback == null) {
                peResult.addAll(convertResult(result));
            } else {
                callback.onResult(convertResult(result));
                return 0;
            }
            // resultCode is 0 here.
            return resultCode;
        }
    }

    private JSONObject detectNew(Frame frame) {
        VisionImage visionImage = VisionImage.fromBitmap(frame.getBitmap());
        List<BodySkeletons> peResults = new ArrayList<BodySkeletons>(0);
        // A null callback forces the synchronous wait, so peResults is filled when this returns.
        int apiResultCode = detect(visionImage, peResults, null);

        if(apiResultCode == 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("resultCode", 0);
                // Uses the same "resultCode" and "PoseEstimationResult" keys as the old path, so
                // convertResult reads both shapes.
                jsonObject.put("PoseEstimationResult", GsonUtil.getGson().toJson(peResults));
                return jsonObject;
            } catch (JSONException e) {
                HiAILog.e(TAG, "detectNew interface convert result to json object error");
                return assemblerResultCode(apiResultCode);
            }
        } else {
            return assemblerResultCode(apiResultCode);
        }
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // One plugin request, keyed by this detector's API id.
        PluginRequest request = new PluginRequest(getAPIID());
        List<PluginRequest> requestList = new ArrayList<>(1);
        requestList.add(request);
        return requestList;
    }
}
