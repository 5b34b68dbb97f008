/*
 * Clusters faces by sending the groups in a FaceClusterConfiguration to a vision engine, by one of
 * two routes chosen by sPluginServiceFlag. The JSON-returning cluster() checks the configuration
 * and prepares the engine. It then either posts shared memory to service.visionClusterFaces or, on
 * the plugin route, goes through clusterNew into the list-based cluster. The list-based cluster
 * builds a binder callback with getVisionCallback and sends the input through runCluster. It then
 * either returns 700 and leaves delivery to the caller's VisionCallback, or blocks on a lock and
 * condition it shares with that callback. Without the plugin flag it falls back to clusterOld,
 * which calls cluster() and converts the JSON. Each entry point crosses into the other only when
 * the flag points that way.
 */
package com.huawei.hiai.vision.face;

import android.content.Context;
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
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceClusterConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceClusterResult;
import com.huawei.hiai.vision.visionkit.face.VisionFaceClusterConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.DataTransfer;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.internal.MemoryShare;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceCluster extends VisionBase {
    private static final String TAG = "FaceCluster";

    /**
     * 180 * 1000 = 180000 ms, the most the synchronous plugin call waits for the engine's answer.
     */
    private static final int MAX_CLUSTER_TIME = 180 * 1000;

    /**
     * Source of the face groups for both cluster methods. It stays null until
     * setFaceClusterConfiguration is called, and both methods reject null.
     */
    private FaceClusterConfiguration mFaceClusterConfiguration;
    /**
     * Default process mode 1 sends runCluster down the mEngine binder branch, unless
     * setConfiguration replaces this object.
     */
    private VisionFaceClusterConfiguration mVisionConfiguration =
            new VisionFaceClusterConfiguration.Builder()
                    .setProcessMode(1)
                    .build();

    /**
     * Constructor
     *
     * @param context input
     */
    public FaceCluster(Context context) {
        super(context);
    }

    /**
     * use this function to obtain the engine ID
     *
     * @return EngineType
     */
    @Override
    public int getEngineType() {
        // Also added as the detect type of the Feature on the non-plugin route.
        return 65542;
    }

    /**
     * Set the FaceClusterConfiguration for the inputs param
     *
     * @param faceClusterConfiguration face cluster Configuration
     */
    public void setFaceClusterConfiguration(FaceClusterConfiguration faceClusterConfiguration) {
        mFaceClusterConfiguration = faceClusterConfiguration;
    }

    /**
     * Cluster has a synchronous method
     *
     * @return json format result
     */

    public JSONObject cluster() {
        HiAILog.d(TAG, "cluster");
        // Checked before prepare(), so bad input never starts the engine. Only this entry point
        // calls isValid; the list-based cluster checks for null only.
        if (mFaceClusterConfiguration == null || !mFaceClusterConfiguration.isValid()) {
            HiAILog.i(TAG, "cluster input illegal.");
            return assemblerResultCode(200);
        }
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return assemblerResultCode(status);
        }
        if (sPluginServiceFlag) {
            return clusterNew();
        } else {
            Feature feature = new Feature();
            feature.addDetectType(getEngineType());
            // clearGroups runs right after the copy and before the empty check, so it is called
            // even when no memory came back and 101 is returned.
            List<MemoryShare> memoryShareList = DataTransfer.transferToMemory(mFaceClusterConfiguration);
            mFaceClusterConfiguration.clearGroups();
            if (memoryShareList == null || memoryShareList.size() == 0) {
                return assemblerResultCode(101);
            }
            try {
                // Serialised after clearGroups, so the parameters reflect the configuration as
                // that call left it.
                feature.setParameters(getGson().toJson(mFaceClusterConfiguration));
                AnnotateResult annotateResult = service.visionClusterFaces(memoryShareList, feature, null);
                // The shared memory is released once the service call has returned, whether or not
                // a result came with it.
                int len = memoryShareList.size();
                for (int index = 0; index < len; ++index) {
                    memoryShareList.get(index).release();
                }
                // The service's result string is parsed as is. A JSONException from a malformed
                // string falls through to the 101 return below.
                if (annotateResult != null && annotateResult.getResult() != null) {
                    return new JSONObject(annotateResult.getResult());
                } else {
                    HiAILog.e(TAG, "get null result from service");
                    return assemblerResultCode(101);
                }
            } catch (RemoteException e) {
                HiAILog.e(TAG, "visionClusterFaces error " + e.getMessage());
            } catch (JSONException e) {
                HiAILog.e(TAG, "visionClusterFaces error " + e.getMessage());
            }
            return assemblerResultCode(101);
        }
    }

    /**
     * cluster has a asynchronous method
     *
     * @param faceClusterResults detection results
     * @param visionCallBack     face cluster callback
     * @return errorCode
     */
    public int cluster(List<FaceClusterResult> faceClusterResults, VisionCallback<List<FaceClusterResult>> visionCallBack) {
        // Returns 0 after filling faceClusterResults when no callback is given, or 700 when a
        // callback will get the results. Otherwise it returns an error code: 201 for missing
        // arguments, or a prepare, run or engine code.
        HiAILog.d(TAG, "detect text in plugin");
        if (mFaceClusterConfiguration == null) {
            return 201;
        }
        // Rejects only the case where both are null. When the callback is null, faceClusterResults
        // is therefore non-null, and the synchronous addAll below relies on that.
        if (faceClusterResults == null && visionCallBack == null) {
            return 201;
        }
        if (!sPluginServiceFlag) {
            return clusterOld(faceClusterResults, visionCallBack);
        }
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }
        // A non-null callback makes the call asynchronous. Results then go to the callback, and
        // faceClusterResults is left alone.
        boolean isAsync = visionCallBack != null;
        final Lock callbackLock = new ReentrantLock();
        final Condition condition = callbackLock.newCondition();
        // asyncResult and resultCodeArr are shared with the binder callback. -1 marks "no answer
        // yet", and the callback overwrites it with 0 or the engine's error code.
        final List<FaceClusterResult> asyncResult = new ArrayList<>(0);
        final int[] resultCodeArr = new int[]{-1};
        final IHiAIVisionCallback iCVCallback = this.getVisionCallback(asyncResult, visionCallBack, callbackLock, condition, resultCodeArr);
        if (!runCluster(iCVCallback)) {
            return 101;
        }
        if (!isAsync) {
            callbackLock.lock();
            try {
                // Checked under the lock, so an answer that came before the wait is not missed.
                // The return value of await is not checked. A timeout shows only as resultCodeArr
                // still holding -1.
                if (resultCodeArr[0] == -1) {
                    condition.await(MAX_CLUSTER_TIME, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // Any nonzero code, including a -1 left by a timeout, is returned as is, and nothing
            // is added to faceClusterResults.
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }
            faceClusterResults.addAll(asyncResult);
            return 0;
        }
        // Asynchronous case: the engine has been started, and the outcome arrives later through
        // visionCallBack.
        return 700;
    }

    /**
     * Sends the groups to the engine. Mode 1 uses the mEngine binder call, and any other mode
     * invokes "run" on mReflect by reflection. A failure is logged and returns false, since no
     * callback will fire.
     */
    private boolean runCluster(IHiAIVisionCallback iCVCallback) {
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.e(TAG, "out mode detect");
            // Copied into an ArrayList because putParcelableArrayList takes that type. The groups
            // are then cleared from the configuration, as on the non-plugin route.
            ArrayList<MemoryShare> memories = new ArrayList<>(DataTransfer.transferToMemory(mFaceClusterConfiguration));
            mFaceClusterConfiguration.clearGroups();
            // The shared memories travel under "face_cluster_input" in the bundle from the current
            // vision configuration.
            Bundle input = mVisionConfiguration.getParam();
            input.putParcelableArrayList("face_cluster_input", memories);
            try {
                mEngine.run(input, iCVCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built run error" + e.getMessage());
                return false;
            }
        } else {
            HiAILog.d(TAG, "in mode detect");
            ArrayList<MemoryShare> memories = new ArrayList<>(DataTransfer.transferToMemory(mFaceClusterConfiguration));
            mFaceClusterConfiguration.clearGroups();
            Bundle input = mVisionConfiguration.getParam();
            input.putParcelableArrayList("face_cluster_input", memories);
            try {
                mReflect
                        .call("run", Bundle.class, Object.class)
                        .invoke(input, iCVCallback);
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Extract the AI service return result (json format)
     *
     * @param jsonObject service return result
     * @return detection results
     */
    public List<FaceClusterResult> convertResult(JSONObject jsonObject) {
        // Returns null for null input, a missing "faceCluster" key, or a JSON error. Callers must
        // handle null rather than an empty list.
        if (jsonObject == null) {
            HiAILog.e(TAG, "convertResult object is null ");
            return null;
        }
        if (!jsonObject.has("faceCluster")) {

            HiAILog.e(TAG, "convertResult no cluster result ");
            return null;
        }
        Gson gson = getGson();
        try {
            // The value is a JSON array held as a string, the shape convertFaceClusterResults
            // writes. It is parsed into a list through a TypeToken, since a generic List type
            // cannot be named with a class literal.
            String result = jsonObject.getString("faceCluster");
            if (result != null) {
                return gson.fromJson(result, new TypeToken<List<FaceClusterResult>>() {
                }.getType());
            } else {
                HiAILog.d(TAG, "There is cluster result in the object(result)");
                return null;
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
        }
        return null;
    }

    /**
     * set PluginRequest for VisionBase
     *
     * @return List of PluginRequest
     */
    @Override
    protected List<PluginRequest> getPluginRequest() {
        // The single request carries the same id that getAPIID returns.
        PluginRequest request = new PluginRequest(658494);
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(request);
        return pluginRequests;
    }

    /**
     * Replaces the vision configuration. Its process mode picks the runCluster branch, and its
     * param bundle carries the input.
     */
    public void setConfiguration(VisionFaceClusterConfiguration clusteringConfiguration) {
        mVisionConfiguration = clusteringConfiguration;
    }

    /**
     * Return the configuration that has been set
     *
     * @return The set configuration
     */
    @Override
    public VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * get API identity
     *
     * @return API identity
     */
    @Override
    protected int getAPIID() {
        return 658494;
    }

    /**
     * Convert face clustering results to an AnnotateResult
     *
     * @param faceClusterResults detection results
     * @return detection results
     */
    public AnnotateResult convertFaceClusterResults(List<FaceClusterResult> faceClusterResults) {
        // Builds {"resultCode":0,"faceCluster":"<list as JSON text>"}, nesting the list as a
        // string so that convertResult's getString can read it back. If a JSONException occurs,
        // the result is the 101 code object instead.
        AnnotateResult annotateResult = new AnnotateResult();
        Gson gson = GsonUtil.getGson();
        try {
            JSONObject object = new JSONObject();
            object.put("resultCode", 0);
            object.put("faceCluster", gson.toJson(faceClusterResults));
            annotateResult.setResult(object.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertFaceClusterResults convert json error: " + e.getMessage());
            annotateResult.setResult(assemblerResultCode(101).toString());
        }
        return annotateResult;
    }

    /**
     * Side-length limits checkImage applies to both width and height, inclusive.
     */
    private static final int DETECT_MIN_LENGTH = 100;
    private static final int DETECT_MAX_LENGTH = 10000;

    /**
     * Accepts only a non-null bitmap whose sides both lie in 100..10000. For example, 100x10000
     * passes, while 99x500 and 200x10001 fail.
     */
    private boolean checkImage(VisionImage visionImage) {
        if (visionImage == null || visionImage.getBitmap() == null) {
            return false;
        }
        int h = visionImage.getBitmap().getHeight();
        int w = visionImage.getBitmap().getWidth();
        if (h < DETECT_MIN_LENGTH || w < DETECT_MIN_LENGTH || h > DETECT_MAX_LENGTH || w > DETECT_MAX_LENGTH) {
            return false;
        }
        return true;
    }

    /**
     * Builds the binder stub that carries the engine's answer back. For a synchronous call, it
     * records the result and code and then signals the waiting thread under callbackLock. For an
     * asynchronous call, it forwards the result to visionCallBack.
     */
    private IHiAIVisionCallback getVisionCallback(final List<FaceClusterResult> asyncResult, final VisionCallback<List<FaceClusterResult>> visionCallBack, final Lock callbackLock, final Condition condition, final int[] resultCodeArr) {
        final boolean isAsync = visionCallBack != null;
        IHiAIVisionCallback iCVCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "onResult");
                // The engine's "face_cluster" string is a JSON array of results, parsed with the
                // same TypeToken as convertResult.
                List<FaceClusterResult> faceClusters = GsonUtil.getGson().fromJson(bundle.getString("face_cluster"), new TypeToken<List<FaceClusterResult>>() {
                }.getType());
                asyncResult.addAll(faceClusters);
                // Set before signalling, so the waiter sees a code other than -1 when it checks
                // under the lock.
                resultCodeArr[0] = 0;
                if (isAsync) {
                    visionCallBack.onResult(asyncResult);
                } else {
                    callbackLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            @Override
            public void onError(int resultCode) throws RemoteException {
                HiAILog.d(TAG, "onError");
                // Stores the engine's code, which the synchronous caller then returns unchanged.
                resultCodeArr[0] = resultCode;
                if (isAsync) {
                    visionCallBack.onError(resultCode);
                } else {
                    callbackLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {

            }

        };
        return iCVCallback;
    }

    /**
     * Non-plugin path for the list-based API. It runs the JSON cluster(), reads its code with
     * getResultCode, and hands the converted list to either the callback or faceClusterResults.
     */
    private int clusterOld(List<FaceClusterResult> faceClusterResults, VisionCallback<List<FaceClusterResult>> visionCallback) {
        JSONObject result = cluster();
        int resultCode = getResultCode(result);
        if (resultCode != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + resultCode);
            if (visionCallback != null) {
                visionCallback.onError(resultCode);
            }
            return resultCode;
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        // Without a callback, the results go into the caller's list. The 201 code is returned only
        // when that list is also null.
        if (visionCallback == null) {
            if (faceClusterResults != null) {
                faceClusterResults.addAll(convertResult(result));
                return resultCode;
            }
            return 201;
        }
        // With a callback, the converted list is delivered there and 0 is returned. Unlike the
        // plugin path, this does not return 700.
        visionCallback.onResult(convertResult(result));
        return 0;
    }

    /**
     * Plugin path for the JSON API. It runs the list-based cluster synchronously, then wraps the
     * list with convertFaceClusterResults and parses it back, so callers get the same JSON shape
     * as on the non-plugin route. A nonzero code becomes assemblerResultCode(result). Note that
     * prepare() runs again inside that call.
     */
    private JSONObject clusterNew() {
        List<FaceClusterResult> faceClusterResults = new ArrayList<>(0);
        int result = cluster(faceClusterResults, null);
        if (result == 0) {
            AnnotateResult annotateResult = convertFaceClusterResults(faceClusterResults);
            try {
                HiAILog.i(TAG, "detect from plugin interface successfully");
                return new JSONObject(annotateResult.getResult());
            } catch (JSONException e) {
                HiAILog.e(TAG, "detect from plugin interface failed. json error: " + e.getMessage());
            }
            return assemblerResultCode(101);
        }
        return assemblerResultCode(result);
    }

}
