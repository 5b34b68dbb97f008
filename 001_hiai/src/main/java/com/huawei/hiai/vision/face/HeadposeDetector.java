/*
 * Detects head pose in a bitmap through the vision service and exposes two entry points: a
 * deprecated Frame call that returns JSON, and a VisionImage call that returns a result code and
 * either fills a HeadPoseResult or reports through a callback. Both entry points check the image
 * proportions and call prepare() first. The inherited sPluginServiceFlag then picks the route.
 * When the flag does not match an entry point, that entry point delegates to the other: detectNew
 * wraps the plugin path in JSON, and detectOld wraps the JSON path in a code. convertResult and
 * convertHeadPoseResult translate between JSON keyed "headposevl" and HeadPoseResult.
 */
package com.huawei.hiai.vision.face;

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
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.FaceConfiguration;
import com.huawei.hiai.vision.visionkit.face.HeadPoseConfiguration;
import com.huawei.hiai.vision.visionkit.face.HeadPoseResult;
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

public class HeadposeDetector extends VisionBase {
    private static final String TAG = "HeadposeDetector";

    /**
     * SIZE_THREE and SIZE_FOUR form the required height-to-width ratio. Cross-multiplying keeps
     * the test in integers, so no division rounding is involved.
     */
    private static final int SIZE_THREE = 3;

    private static final int SIZE_FOUR = 4;

    /**
     * Milliseconds the synchronous plugin call waits for the engine callback before returning 102.
     */
    private static final int MAX_DETECT_TIME = 2000;

    /**
     * Used only on the non-plugin path, where it is serialized with Gson as the Feature
     * parameters; it stays null until setFaceConfiguration is called.
     */
    private FaceConfiguration mFaceConfiguration;

    /**
     * Read on every plugin-path call for both the input Bundle and the process mode, so a
     * replacement via setConfiguration applies from the next call.
     */
    private HeadPoseConfiguration mVisionConfiguration;

    public HeadposeDetector(Context context) {
        super(context);
        mVisionConfiguration = new HeadPoseConfiguration.Builder().build();
    }

    /**
     * The given configuration is stored by reference, not copied.
     */
    public HeadposeDetector(Context context, HeadPoseConfiguration configuration) {
        super(context);
        mVisionConfiguration = configuration;
    }

    @Override
    public int getEngineType() {
        // The same number is added as the detect type to the Feature on the non-plugin path.
        return 65539;
    }

    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback cb) {
        HiAILog.i(TAG, "headpose detector using non-plugin interface");

        // The checkFrame code selects the source: 211 uses the frame's target bitmap, 210 uses its
        // plain bitmap, and any other code is returned as a JSON error.
        int checkframeResult = checkFrame(frame);
        Bitmap bitmap;
        if (checkframeResult == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkframeResult == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(checkframeResult);
        }

        // The engine must be prepared before either route runs; on failure the chosen bitmap is
        // recycled before the status is returned.
        int status = prepare();
        if (0 != status) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        }

        // The plugin route re-enters through detectNew with the frame's plain bitmap and no
        // callback, so cb is not passed on.
        if (sPluginServiceFlag) {
            return detectNew(frame, cb);
        }

        Feature feature = new Feature();
        feature.addDetectType(65539);
        feature.setParameters(getGson().toJson(mFaceConfiguration));

        try {
            // backup-interface
            AnnotateResult result = service.visionDetectFaces(bitmap, feature, cb);
            // A missing AnnotateResult or a null result string both map to 101.
            if (result == null || result.getResult() == null) {
                HiAILog.e(TAG, "get null result from service");
                recyclerBitmap(frame, bitmap);
                return assemblerResultCode(101);
            }
            recyclerBitmap(frame, bitmap);
            return new JSONObject(result.getResult());
        } catch (RemoteException e) {
            HiAILog.e(TAG, "headpose detect error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "headpose json error: " + e.getMessage());
        }
        // Reached only after a RemoteException or JSONException; the bitmap is still recycled
        // before returning 101.
        recyclerBitmap(frame, bitmap);
        return assemblerResultCode(101);

    }

    @Override
    public int checkFrame(Frame frame) {
        // A 201 from the base check is returned before the bitmap is read. Any other base code
        // passes through unchanged once the ratio check below succeeds.
        int checkframeResult = super.checkFrame(frame);
        if (checkframeResult == 201) {
            HiAILog.e(TAG, "Input frame or bitmap is null");
            return checkframeResult;
        } else {
            // get bitmap directly
            Bitmap bm = frame.getBitmap();
            if (null == bm) {
                HiAILog.e(TAG, "bitmap is null");
                return 201;
            }
            int bmHeight = bm.getHeight();
            int bmWidth = bm.getWidth();
            // Example: width 640 and height 480 give 480*4 = 1920 and 640*3 = 1920, which passes;
            // width 480 and height 640 give 2560 against 1440, which fails with 200.
            if ((bmHeight * SIZE_FOUR) != (bmWidth * SIZE_THREE)) {
                HiAILog.e(TAG, String.format(
                        "Input illegal. width = %d, height = %d, height / width != 3/4",
                        bmWidth, bmHeight));
                return 200;
            }
            return checkframeResult;
        }
    }

    /**
     * Returns null when the object is null, has no "headposevl" key, or the value cannot be read
     * as a string. Otherwise the string is parsed by Gson into a HeadPoseResult.
     */
    public HeadPoseResult convertResult(JSONObject object) {
        if(object == null) {
            HiAILog.e(TAG,"JSONObject is null");
            return null;
        }
        if (!object.has("headposevl")) {
            HiAILog.e(TAG, "convertResult no head pose result ");
            return null;
        }
        Gson gson = getGson();
        try {
            String result = object.getString("headposevl");
            if (result != null) {
                return gson.fromJson(result, new TypeToken<HeadPoseResult>() {
                }.getType());
            }
            HiAILog.d(TAG, "There is no headpose in the object(result)");
            return null;
        }
        catch(JSONException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Produces {"resultCode":0,"headposevl":"<json>"}, with the result nested as a JSON string,
     * which matches the getString-then-fromJson steps in convertResult. On JSONException the
     * result string is set to null.
     */
    public AnnotateResult convertHeadPoseResult(HeadPoseResult headPoseResult) {
        AnnotateResult annotateResult = new AnnotateResult();
        Gson gson = GsonUtil.getGson();
        try {
            JSONObject json = new JSONObject();
            json.put("resultCode", 0);
            json.put("headposevl", gson.toJson(headPoseResult));
            annotateResult.setResult(json.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertHeadPoseResult convert json error: " + e.getMessage());
            annotateResult.setResult(null);
        }
        return annotateResult;
    }

    public void setFaceConfiguration(FaceConfiguration conf) {
        this.mFaceConfiguration = conf;
    }

    /**
     * Requires an image and at least one of headPoseResult or headPoseCallback. If a callback is
     * given, the call is asynchronous: it returns 700, and the outcome goes only to the callback,
     * leaving headPoseResult untouched. Without a callback, it blocks, fills headPoseResult, and
     * returns 0 or an error code.
     */
    public int detect(VisionImage image, final HeadPoseResult headPoseResult,
            final VisionCallback<HeadPoseResult> headPoseCallback) {
        HiAILog.i(TAG, "headpose detector unsing plugin interface");
        if(image == null || (headPoseResult == null && headPoseCallback == null)) {
            return 201;
        }

        if(!checkImage(image)) {
            return 200;
        }

        // Check model
        int prepareResult = prepare();
        if (prepareResult != 0) {
            return prepareResult;
        }

        // Without the plugin service, the call runs through the JSON interface in detectOld;
        // detectOld returns to this method only when the flag reads the same, so the two routes do
        // not loop.
        if (!sPluginServiceFlag) {
            return detectOld(image, headPoseResult, headPoseCallback);
        }

        final boolean isAsync = (headPoseCallback != null);
        final Lock callbackLock = new ReentrantLock();
        final Condition condition = callbackLock.newCondition();
        // A one-element array lets the binder callback write the result code that this method
        // reads after waiting. It starts at -1 while no answer has come.
        final int [] resultCodeArr = {-1};
        // A scratch object filled by the binder callback. In synchronous mode it is copied into
        // the caller's object only after success, so a timeout or error leaves the caller's object
        // as it was.
        final HeadPoseResult asyncHeadposeResult = new HeadPoseResult();
        // Define IHiAIVisionCallback
        IHiAIVisionCallback iCVCallback = new IHiAIVisionCallback.Stub() {
                @Override
                public void onResult(Bundle bundle) throws RemoteException {
                    HiAILog.d(TAG, "onResult");
                    // Reads the pose as an int under "headpose_pose" and the confidence as a float
                    // under "headpose_confidence".
                    asyncHeadposeResult.setHeadpose(bundle.getInt("headpose_pose"));
                    asyncHeadposeResult.setConfidence(bundle.getFloat("headpose_confidence"));
                    // The code is set before the signal, so the waiting thread sees success
                    // whether it wakes up or had not yet begun waiting.
                    resultCodeArr[0] = 0;
                    if (isAsync) {
                        headPoseCallback.onResult(asyncHeadposeResult);
                    } else {
                        // Signalling under the same lock as the check-then-await below keeps a
                        // fast answer from slipping between the check and the wait.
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
                    // The engine's error code is stored as given and later returned unchanged by
                    // the synchronous path.
                    resultCodeArr[0] = resultCode;
                    if (isAsync) {
                        headPoseCallback.onError(resultCode);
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

        // The bitmap is put under "bitmap_input" in the configuration's parameter Bundle.
        Bundle inputBundle = mVisionConfiguration.getParam();
        // Mode 1 sends the target bitmap to mEngine over binder. Any other mode sends the image's
        // plain bitmap through a reflective "run" call on mReflect.
        if (mVisionConfiguration.getProcessMode() == 1) {
            // out mode
            HiAILog.d(TAG, "out mode detect");
            Bitmap bitmap = getTargetBitmap(image);
            HiAILog.d(TAG, "target bitmap is" + bitmap.getWidth() + " * " + bitmap.getHeight());
            inputBundle.putParcelable("bitmap_input",bitmap);
            try {
                mEngine.run(inputBundle, iCVCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built run error" + e.getMessage());
                // A failed dispatch returns 101 at once, without waiting for a callback.
                return 101;
            }
        } else {
            // mix mode
            HiAILog.d(TAG, "in mode detect");
            Bitmap bitmap = image.getBitmap();
            inputBundle.putParcelable("bitmap_input",bitmap);
            try {
                // The reflective signature is (Bundle, Object), so the binder stub is passed as a
                // plain Object.
                mReflect.call("run", new Class[] {Bundle.class, Object.class})
                        .invoke(inputBundle, (Object) iCVCallback);
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
                return 101;
            }
        }
        // Ensure complete sync detect
        if (!isAsync) {
            callbackLock.lock();
            try {
                // Checked under the lock, so an answer that came before the wait is not missed;
                // a wait that runs out with no answer gives 102.
                if (resultCodeArr[0] == -1 && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    HiAILog.e(TAG, "time out for running");
                    return 102;
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait is reported with the same 102 code as a timeout.
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // A nonzero code here comes from onError and is returned as the method's result.
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            } else {
                headPoseResult.setHeadpose(asyncHeadposeResult.getHeadpose());
                headPoseResult.setConfidence(asyncHeadposeResult.getConfidence());
                return 0;
            }
        } else {
            // 700 means the inner callback is delivered successfully,
            // and the result and error_code will be returned later.
            return 700;
        }
    }

    /**
     * Applies the same 3:4 cross-multiplied test as checkFrame, but on a VisionImage's bitmap,
     * returning a boolean instead of a code.
     */
    protected boolean checkImage(VisionImage data) {
        int height = data.getBitmap().getHeight();
        int width = data.getBitmap().getWidth();
        if ((height * SIZE_FOUR) != (width * SIZE_THREE)) {
            return false;
        }
        return true;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // The request id is the same value that getAPIID reports.
        PluginRequest request = new PluginRequest(658473);
        List<PluginRequest> list = new ArrayList<>(1);
        list.add(request);
        return list;
    }

    public void setConfiguration(HeadPoseConfiguration configuration) {
        this.mVisionConfiguration = configuration;
    }

    @Override
    public HeadPoseConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "getAPIID is 658473");
        return 658473;
    }

    /**
     * detect from oldInterface
     */
    private int detectOld(VisionImage image, HeadPoseResult headPoseResult,
            VisionCallback<HeadPoseResult> headPoseCallback) {
        // Wraps the image's bitmap in a new Frame and runs the deprecated JSON detect with no
        // callback, then takes its result code with getResultCode.
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());

        JSONObject jsonObject = detect(frame, null);

        int detectResult = getResultCode(jsonObject);
        if (detectResult != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + detectResult);
            // With a callback, a failure goes to onError and 700 is returned, which matches the
            // asynchronous contract of the plugin path.
            if (headPoseCallback != null) {
                headPoseCallback.onError(detectResult);
                return 700;
            } else {
                return detectResult;
            }
        }

        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        if (headPoseCallback == null) {
            // Fields are copied into the caller's object rather than replacing it, since the
            // caller keeps its own reference.
            HeadPoseResult headPoseResultTemp = convertResult(jsonObject);
            headPoseResult.setConfidence(headPoseResultTemp.getConfidence());
            headPoseResult.setHeadpose(headPoseResultTemp.getHeadpose());
            return 0;
        } else {
            headPoseCallback.onResult(convertResult(jsonObject));
            return 700;
        }
    }

    /**
     * detect from newInterface
     */
    private JSONObject detectNew(Frame frame, IVisionCallback cb) {
        // Runs the plugin detect synchronously with a fresh result, then rebuilds the JSON through
        // convertHeadPoseResult. Callers of the deprecated method thus get the same "headposevl"
        // shape as from the service route.
        HeadPoseResult headPoseResult = new HeadPoseResult();
        int detectResult = detect(VisionImage.fromBitmap(frame.getBitmap()), headPoseResult, null);

        if (detectResult == 0) {
            AnnotateResult result = convertHeadPoseResult(headPoseResult);
            try {
                HiAILog.i(TAG, "detect from plugin interface successfully");
                return new JSONObject(result.getResult());
            } catch (JSONException e) {
                HiAILog.e(TAG, "detect from plugin interface failed. json error: " + e.getMessage());
                return assemblerResultCode(101);
            }
        } else {
            HiAILog.e(TAG, "detect from plugin interface failed. result: " + detectResult);
            // Errors from the plugin path, including timeout 102, are returned as JSON through
            // assemblerResultCode.
            return assemblerResultCode(detectResult);
        }
    }
}
