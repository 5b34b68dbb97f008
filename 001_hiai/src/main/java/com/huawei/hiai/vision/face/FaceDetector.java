/*
 * Runs face detection on a bitmap through one of two paths, chosen by sPluginServiceFlag once
 * prepare() has returned 0. The legacy path sends the bitmap and a Feature to
 * service.visionDetectFaces and gets JSON back. The plugin path packs the bitmap and settings into
 * a Bundle and starts the engine; faces come back on a callback. The two detect overloads bridge
 * to each other: the Frame overload goes through detectNew in plugin mode, and the VisionImage
 * overload goes through detectOld otherwise. Both paths serialize mFaceConfiguration into each
 * request, and mVisionConfiguration supplies the plugin Bundle and the process mode.
 */
package com.huawei.hiai.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceDetectConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceDetector extends VisionBase {
    private static final String TAG = "FaceDetector";
    /**
     * Serialized with Gson into every request: as the Feature parameters on the legacy path and
     * under "face_configuration" on the plugin path. A replacement set through
     * setFaceConfiguration applies from the next detect call.
     */
    private FaceConfiguration mFaceConfiguration = new FaceConfiguration();
    /**
     * Its getParam Bundle is the base of each plugin request, and its process mode picks between
     * mEngine and the reflective "run" call in runModeDetect.
     */
    private FaceDetectConfiguration mVisionConfiguration = new FaceDetectConfiguration.Builder().build();

    /**
     * Public constructor for FaceDetector
     *
     * @param context context
     */
    public FaceDetector(Context context) {
        super(context);
    }

    /**
     * get engine type
     *
     * @return engine type
     */
    @Override
    public int getEngineType() {
        // The legacy path adds the same value as the detect type on its Feature.
        return 65537;
    }

    /**
     * detect face.
     *
     * @param frame a picture or a video frame
     * @param cb callback passed to the detection service
     * @return detection result as JSON
     * @deprecated This method is out of date. Use the improved version instead {@link #detect(VisionImage, List, VisionCallback)}
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback cb) {
        CVLog.d(TAG, "detect");
        Bitmap bitmap;
        int status;
        // A checkFrame code of 211 selects the frame's target bitmap and 210 its plain bitmap. Any
        // other code goes back to the caller as result JSON, and the service is never called.
        int checkResult = checkFrame(frame);
        if (checkResult == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkResult == 210) {
            bitmap = frame.getBitmap();
        } else {
            CVLog.w(TAG, "face detect INPUT VALID");
            return assemblerResultCode(checkResult);
        }
        // The bitmap chosen above is passed to recyclerBitmap before the error JSON is returned,
        // as on every legacy exit.
        status = prepare();
        if (status != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        }
        // The frame is handed to detectNew, which reads frame.getBitmap() into a VisionImage and
        // runs the plugin path synchronously, so cb is not used here.
        if (sPluginServiceFlag) {
            return detectNew(frame); // new proc
        }
        try {
            Feature feature = new Feature();
            feature.addDetectType(65537);
            feature.setParameters(getGson().toJson(mFaceConfiguration));
            // The bitmap goes to recyclerBitmap as soon as the call returns, before its result is
            // checked, so the branches below work only on the returned JSON text.
            AnnotateResult annotateResult = service.visionDetectFaces(bitmap, feature, cb);
            recyclerBitmap(frame, bitmap);
            if (annotateResult == null || annotateResult.getResult() == null) {
                CVLog.e(TAG, "get null result from service");
                return assemblerResultCode(101);
            }
            // A positive scale other than 1 means coordinates are multiplied by its inverse. For
            // example, scale 0.5 gives factor 2.0, so each Face.doScale doubles its values. A
            // scale of 1, zero or below returns the service JSON unchanged.
            float scale = frame.getScale();
            if (scale != 1 && scale > 0) {
                return scaleResult(new JSONObject(annotateResult.getResult()), 1.0f / scale);
            }
            return new JSONObject(annotateResult.getResult());

        } catch (RemoteException ex) {
            CVLog.e(TAG, "detect error: " + ex.getMessage());
        } catch (JSONException ex) {
            CVLog.e(TAG, "convert json error: " + ex.getMessage());
        }
        // Only a RemoteException or a JSONException reaches this point, and both report 101.
        recyclerBitmap(frame, bitmap);
        return assemblerResultCode(101);
    }


    /**
     * detect face without configuration
     *
     * @param image         input image include a bitmap and process mode
     * @param faceResult    save the detected faces, size of the faces is 0 if something failed or nothing detected if no need to wait for the return result
     * @param visionCallBack AsyncListener callback instance, null if need to wait for the return result
     * @return result code, 0 is success
     */
    public int detect(VisionImage image, List<Face> faceResult, VisionCallback<List<Face>> visionCallBack) {
        HiAILog.i(TAG, "face detector in plugin apk");
        // At least one way to deliver faces is required. If both are given, the callback wins and
        // faceResult is never filled, in this method and in detectOld alike.
        if (image == null || (faceResult == null && visionCallBack == null)) {
            return 201;
        }

        int validType = checkVisionImage(image);
        if (validType != 210) {
            return validType;
        }
        int prepareResult = prepare();
        if (prepareResult != 0) {
            return prepareResult;
        }

        // old proc
        if (!sPluginServiceFlag) {
            return detectOld(image, faceResult, visionCallBack);
        }

        // new proc
        boolean isAsync = visionCallBack != null;
        // The lock, condition, face list and one-slot code array are created per call and shared
        // only with this call's callback. The array lets the anonymous callback write a code back,
        // and -1 means no answer has arrived yet.
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        final List<Face> asyncResult = new ArrayList<>(0);
        final int[] resultCodeArr = new int[]{-1};

        IHiAIVisionCallback hiVisionCallBack = getVisionCallback(asyncResult, visionCallBack, callbackLock, condition, resultCodeArr);
        // If the engine call fails no callback will fire, so 101 is returned at once instead of
        // waiting.
        if (!runModeDetect(image, hiVisionCallBack)) {
            return 101;
        }

        if (!isAsync) {
            callbackLock.lock();
            try {
                // Waits while the code is still -1, for up to 5000 ms in all: checked under
                // callbackLock, so an answer that came first is not missed, and a spurious wake-up
                // waits on for the time left. While it waits, await releases callbackLock so the
                // callback thread can take the lock to signal.
                long nanos = TimeUnit.MILLISECONDS.toNanos(MAX_DETECT_TIME);
                while (resultCodeArr[0] == -1 && nanos > 0) {
                    nanos = condition.awaitNanos(nanos);
                }
            } catch (InterruptedException e) {
                // Interruption returns 102. If the wait just runs out instead, the code is still
                // -1, and that -1 is what the check below returns.
                CVLog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }
            // Reached only when the callback set 0. The faces are appended to the caller's list,
            // which is not cleared first.
            faceResult.addAll(asyncResult);
            return 0;
        }
        // Asynchronous calls return 700 once the run has started; faces and errors reach the
        // caller only through visionCallBack.
        return 700;
    }

    /**
     * Parses the faces and scales each by the given factor. Then, only when resultCode is 0, it
     * builds a new object holding just resultCode and the scaled faces, so any other keys in the
     * input are dropped. A null face list, a missing or non-zero resultCode, or a JSON error
     * returns the input object as it came.
     */
    private JSONObject scaleResult(JSONObject result, float scale) {
        List<Face> faces = convertResult(result);
        if (faces == null) {
            CVLog.e(TAG, "faces is null, return original result");
            return result;
        }
        for (Face f : faces) {
            f.doScale(scale);
        }
        try {
            int resultCode = result.getInt("resultCode");
            if (resultCode != 0) {
                return result;
            }
        } catch (JSONException e) {
            CVLog.e(TAG, "resizeResult faces result error: " + e.getMessage());
            return result;
        }
        JSONObject newResult = new JSONObject();
        Gson gson = getGson();
        try {
            newResult.put("resultCode", 0);
            newResult.put("faces", new JSONArray(gson.toJson(faces)));
        } catch (JSONException e) {
            CVLog.e(TAG, "resizeResult faces result error: " + e.getMessage());
            return result;
        }
        return newResult;
    }

    /**
     * Convert json object to face list
     *
     * @param object face json object
     */
    public List<Face> convertResult(JSONObject object) {
        // Returns null for a null object, a missing "faces" key or a JSONException. Otherwise
        // getString yields the stored array as JSON text, which Gson reads into a List of Face.
        List<Face> faces;
        if (object == null) {
            CVLog.e(TAG, "convertResult object is null ");
            return null;
        }
        if (!object.has("faces")) {
            CVLog.e(TAG, "convertResult no faces result ");
            return null;
        }
        Gson gson = getGson();
        String faceResult;
        try {
            faceResult = object.getString("faces");
            if (faceResult != null) {
                Type type = new TypeToken<List<Face>>() {
                }.getType();
                faces = gson.fromJson(faceResult, type);
            } else {
                CVLog.d(TAG, "There is no face in the object(result)");
                return null;
            }

        } catch (JSONException e) {
            CVLog.e(TAG, "get json string error: " + e.getMessage());
            return null;
        }
        return faces;
    }

    /**
     * set face configuration
     */
    public void setFaceConfiguration(FaceConfiguration faceConfiguration) {
        mFaceConfiguration = faceConfiguration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // A single request is built, with the same id that getAPIID returns.
        PluginRequest pluginRequest = new PluginRequest(658463);
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    /**
     * set vision configuration
     */
    public void setConfiguration(FaceDetectConfiguration faceDetectConfiguration) {
        this.mVisionConfiguration = faceDetectConfiguration;
    }

    @Override
    public FaceDetectConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        return 658463;
    }

    /**
     * 210 is the code that the VisionImage detect overload treats as valid. A null image or a null
     * bitmap gives 201.
     */
    private int checkVisionImage(VisionImage image) {
        if (image == null || image.getBitmap() == null) {
            CVLog.e(TAG, "Input frame or bitmap is null");
            return 201;
        }

        return 210;
    }

    /**
     * With a callback, errors go to onError and success calls onResult with the parsed faces.
     * Without one, the parsed faces are appended to faceResult.
     */
    private int detectOld(VisionImage image, List<Face> faceResult, VisionCallback<List<Face>> visionCallBack) {
        // The bitmap is wrapped in a fresh Frame and sent through the Frame overload with no
        // IVisionCallback. The flag was false when this method was chosen, so that overload calls
        // the service directly and does not come back through detectNew.
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        JSONObject retJsonObj = detect(frame, null);
        int status = getResultCode(retJsonObj);
        List<Face> result = null;
        if (status != 0) {
            CVLog.e(TAG, "detect from non-plugin interface failed. result: " + status);
            if (visionCallBack == null) {
                return status;
            } else {
                visionCallBack.onError(status);
                return status;
            }
        }
        CVLog.i(TAG, "detect from non-plugin interface successfully");
        if (visionCallBack == null) {
            try {
                Gson gson = getGson();
                // The "faces" array is read back through its JSON text. A JSONException here
                // becomes 101.
                result = gson.fromJson(retJsonObj.get("faces").toString(), new TypeToken<List<Face>>() {
                }.getType());
                faceResult.addAll(result);
            } catch (JSONException e) {
                CVLog.e(TAG, "json parse error");
                return 101;
            }
        } else {
            // convertResult may hand the callback null if the "faces" key is absent or cannot be
            // read.
            visionCallBack.onResult(convertResult(retJsonObj));
        }
        return 0;
    }

    /**
     * Runs the plugin path synchronously (callback null) and rebuilds the legacy JSON shape. On
     * code 0 it returns resultCode 0 with a "faces" array, and on any other code it returns
     * assemblerResultCode of that code. Faces here are rescaled by resizeResultNew inside the
     * callback, not by the frame's scale.
     */
    private JSONObject detectNew(Frame frame) {//old api in plugin mode
        List<Face> faceResult = new ArrayList<>(0);
        final VisionImage image = VisionImage.fromBitmap(frame.getBitmap());
        int returnCode = detect(image, faceResult, null);
        if (returnCode == 0) {
            JSONObject result = new JSONObject();
            Gson gson = getGson();
            try {
                result.put("resultCode", returnCode);
                result.put("faces", new JSONArray(gson.toJson(faceResult)));
            } catch (JSONException e) {
                CVLog.e(TAG, "convert json error");
                return assemblerResultCode(101);
            }
            return result;
        } else {
            return assemblerResultCode(returnCode);
        }
    }

    /**
     * Both onResult and onError write the code into the shared array before forwarding to the
     * caller or signalling. Because the signal is sent under callbackLock, and the waiter checks
     * the code under the same lock, an answer that arrives before the wait starts is still seen.
     * onInfo is ignored.
     */
    private IHiAIVisionCallback getVisionCallback(final List<Face> asyncResult, final VisionCallback<List<Face>> visionCallBack, final Lock callbackLock, final Condition condition, int[] resultCodeArr) {
        final boolean isAsync = visionCallBack != null;
        IHiAIVisionCallback hiVisionCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle data) throws RemoteException {
                CVLog.d(TAG, "onResult");
                Gson gson = getGson();
                List<Face> tempFaceList = gson.fromJson(data.getString("faces"), new TypeToken<List<Face>>() {
                }.getType());
                asyncResult.addAll(tempFaceList);
                resizeResultNew(asyncResult);
                // Set only after the faces have been appended and rescaled, so a woken waiter that
                // reads 0 copies the complete list.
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
            public void onError(int errCode) throws RemoteException {
                CVLog.d(TAG, "onError");
                // Sync detect returns this code as it is, and asyncResult stays empty.
                resultCodeArr[0] = errCode;
                if (isAsync) {
                    visionCallBack.onError(errCode);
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
        return hiVisionCallback;
    }

    private boolean runModeDetect(VisionImage image, IHiAIVisionCallback hiVisionCallBack) {
        // The configuration's Bundle gets the target bitmap under "bitmap_input" and the face
        // configuration JSON under "face_configuration" before being passed to the engine together
        // with the callback.
        Bundle input = mVisionConfiguration.getParam();
        Bitmap targetBitmap = getTargetBitmap(image);
        CVLog.d(TAG, "target bitmap is" + targetBitmap.getWidth() + " * " + targetBitmap.getHeight());
        input.putParcelable("bitmap_input", targetBitmap);
        input.putString("face_configuration", getGson().toJson(mFaceConfiguration));
        // Process mode 1 runs on mEngine; any other mode calls "run" through mReflect. A failure
        // here is logged and returns false, since no callback will fire.
        if (mVisionConfiguration.getProcessMode() == 1) {
            CVLog.d(TAG, "out mode detect");
            try {
                mEngine.run(input, hiVisionCallBack);
            } catch (RemoteException e) {
                CVLog.e(TAG, "out-built run error" + e.getMessage());
                return false;
            }
        } else {
            CVLog.d(TAG, "in mode detect");
            try {
                mReflect.call("run", Bundle.class, Object.class).invoke(input, hiVisionCallBack);
            } catch (ReflectiveOperationException e) {
                CVLog.e(TAG, "mix-built run error" + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the smaller of the two scale factors for both axes. For example, scaleX 0.5 and scaleY
     * 0.25 give scale 0.25, so each face is scaled by 4.0. When both factors are 1, or the list is
     * null, nothing changes.
     */
    private void resizeResultNew(List<Face> faces) {
        if (faces == null) {
            return;
        }

        if (getScaleX() != 1 || getScaleY() != 1) {
            float scale = (getScaleX() > getScaleY()) ? getScaleY() : getScaleX();
            for (Face f : faces) {
                f.doScale(1.0f / scale);
            }
        }
    }

}
