/*
 * Runs face landmark detection on a bitmap by one of two routes, chosen by the inherited
 * sPluginServiceFlag. The Frame entry point checks the frame and calls prepare. It then either
 * sends a Feature to the service and parses the JSON reply, or hands the work to the VisionImage
 * entry point. On the plugin route, the engine runs with a configuration Bundle that carries the
 * bitmap. An IHiAIVisionCallback stub fills a landmark list and then either reports to the
 * caller's callback or wakes the caller that is waiting. Found coordinates are divided by a scale
 * factor before they are returned.
 */
package com.huawei.hiai.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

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
import com.huawei.hiai.vision.visionkit.face.FaceConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceLandMarkConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each detect call creates its own lock, condition and result holder, so the only fields of this
 * class that calls share are the two configurations.
 */
public class FaceLandMarkDetector extends VisionBase {
    /**
     * internal tag name
     */
    private static final String TAG = "FaceLandMarkDetector";

    /**
     * Maximum picture size
     */
    private static final int MAX_SIZE = 12600000;

    /**
     * The minimum width support
     */
    private static final int MIN_WIDTH = 64;

    /**
     * The minimum height support
     */
    private static final int MIN_HEIGHT = 64;

    /**
     * This is serialized with Gson into the Feature parameters on the service route, and it is
     * only read in this class.
     */
    private FaceConfiguration mFaceConfiguration;

    /**
     * Supplies the input Bundle and the process mode for the plugin route. It starts as the
     * builder's defaults, and setConfiguration replaces it as a whole.
     */
    private FaceLandMarkConfiguration mVisionConfiguration = new FaceLandMarkConfiguration.Builder().build();
    /**
     * Constructor.
     *
     * @param context The context of this {@code FaceLandMarkDetector}.
     */
    public FaceLandMarkDetector(Context context) {
        super(context);
    }

    /**
     * Returns the engine type needed for face landmark.
     *
     * @return the face landmark engine type
     */
    @Override
    public int getEngineType() {
        // The same value is added as the detect type of the Feature in detectLandMark(Frame, ...).
        return 131087;
    }

    /**
     * Detects the face landmark information for one frame.
     *
     * @param frame    The frame.
     * @param callback The callback to notify results.
     * @return The face landmark information for one frame is provided in JSON format.
     * @see Frame
     * @see IVisionCallback
     */
    public JSONObject detectLandMark(Frame frame, IVisionCallback callback) {
        HiAILog.d(TAG, "detect");
        int status = 0;
        JSONObject result = null;
        // checkFrame delegates to the inherited checkFrameLP. Only 211 and 210 go on, taking the
        // frame's target bitmap or its own bitmap; every other code is wrapped by
        // assemblerResultCode and returned at once.
        int code = checkFrame(frame);
        Bitmap inputBitmap = null;
        if (code == 211) {
            inputBitmap = frame.getTargetBitmap();
        } else if (code == 210) {
            inputBitmap = frame.getBitmap();
        } else {
            result = assemblerResultCode(code);
            return result;
        }

        // A non-zero status from prepare is returned as the result. The chosen bitmap goes to
        // recyclerBitmap first, as it does on every later exit of the service route.
        status = prepare();
        if (0 != status) {
            HiAILog.e(TAG, "Can't start LandMarkEngine, try restart app, status " + status);
            recyclerBitmap(frame, inputBitmap);
            result = assemblerResultCode(status);
            return result;
        }
        if (sPluginServiceFlag) {
            // The VisionImage entry point only comes back here when sPluginServiceFlag is false,
            // so this hand-off cannot loop while the flag is set.
            return detectLandMarkNew(frame);
        }
        try {
            // 1. build Feature
            // 2. detect data by VisionClient
            // 3. assemble the result of results
            Feature feature = new Feature();
            feature.addDetectType(131087);
            feature.setParameters(getGson().toJson(mFaceConfiguration));
            AnnotateResult annotateResult = service.visionDetectImage(inputBitmap, feature, callback);
            // A null AnnotateResult or an empty result string becomes code 101, after the bitmap
            // is recycled.
            if (null == annotateResult || TextUtils.isEmpty(annotateResult.getResult())) {
                HiAILog.e(TAG, "detect error: result is null");
                recyclerBitmap(frame, inputBitmap);
                return assemblerResultCode(101);
            }
            result = new JSONObject(annotateResult.getResult());
            // resizeResult changes the landmark entry only when the frame reports that it needs
            // resizing.
            result = resizeResult(result, frame);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error: " + e.getMessage());
        }
        // Also reached after a RemoteException or JSONException, which leave result null, so it
        // becomes code 101 below.
        recyclerBitmap(frame, inputBitmap);
        if (null == result) {
            result = assemblerResultCode(101);
        }
        return result;
    }

    private JSONObject detectLandMarkNew(Frame frame) {
        // The list starts empty and is filled by the callback inside the VisionImage entry point.
        List<FaceLandmark> landmarks = new ArrayList<>(0);
        VisionImage image = VisionImage.fromBitmap(frame.getBitmap());
        // No callback is passed, so this takes the synchronous path and blocks until the engine
        // answers or the wait ends.
        int result = detectLandMark(image, landmarks, null);
        if (result != 0) {
            return assemblerResultCode(result);
        }
        JSONObject resultObject = new JSONObject();
        Gson gson = getGson();
        try {
            resultObject.put("resultCode", result);
            // The landmark list is turned back into JSON through Gson and stored as a JSONArray
            // next to resultCode 0, under the same landmark key that convertResult reads.
            resultObject.put("landmark", new JSONArray(gson.toJson(landmarks)));
        } catch (JSONException e) {
            CVLog.e(TAG, "convert json error");
            resultObject = assemblerResultCode(101);
        }
        return resultObject;
    }

    private int detectLandMarkOld(VisionImage image, List<FaceLandmark> landmarks,
        VisionCallback<List<FaceLandmark>> faceCallback) {
        // Wraps the image's bitmap in a fresh Frame so that the service route can be reused. The
        // flag is off on this path, so the Frame method does not hand back to the plugin route.
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        JSONObject detectResult = detectLandMark(frame, null);
        // A non-zero code from the inherited getResultCode goes to onError when a callback exists,
        // and it is also returned.
        int resultCode = getResultCode(detectResult);
        if (resultCode != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + resultCode);
            if (faceCallback != null) {
                faceCallback.onError(resultCode);
            }
            return resultCode;
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        List<FaceLandmark> result = convertResult(detectResult);
        if (landmarks != null) {
            // Found landmarks are appended, so entries already in the caller's list are kept. The
            // same list from convertResult is passed to onResult.
            landmarks.addAll(result);
        }
        if (faceCallback != null) {
            faceCallback.onResult(result);
        }
        return 0;
    }

    /**
     * Detects face landmarks in an image
     *
     * @param image        face image to be detected
     * @param landmarks    List of face landmark info
     * @param faceCallback face callback
     * @return face callback result
     */
    public int detectLandMark(VisionImage image, List<FaceLandmark> landmarks,
        VisionCallback<List<FaceLandmark>> faceCallback) {
        HiAILog.i(TAG, "face land mark detector in plugin apk");
        // At least one of landmarks and faceCallback must be given; a null image, or neither of
        // the two, gives 201.
        if (image == null || (landmarks == null && faceCallback == null)) {
            return 201;
        }
        // checkVisionImage returns 210 only for a bitmap of at least 64 by 64, and any other code
        // is returned as it is.
        int result = checkVisionImage(image);
        if (result != 210) {
            return result;
        }
        if (!sPluginServiceFlag) {
            return detectLandMarkOld(image, landmarks, faceCallback);
        }
        result = prepare();
        if (result != 0) {
            return result;
        }
        // With a callback the call is asynchronous and returns 700 once the run has started.
        // Without one, it blocks on condition until a callback answers.
        boolean isAnsyc = faceCallback != null;
        // A fresh lock and condition for each call keep concurrent detections from waking each
        // other.
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        // A one-element array lets the anonymous callback write the outcome: -1 means no answer
        // yet, 0 means success, and any other value is the engine's error code.
        final int[] resultCodeArr = {-1};
        // only a callback may be given, so collect into a fresh list then
        List<FaceLandmark> landmarkResult = landmarks != null ? landmarks : new ArrayList<>(0);
        IHiAIVisionCallback iCVCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                HiAILog.d(TAG, "onResult");
                // The reply is JSON under the key land_mark and goes through convertResult, which
                // expects a landmark entry inside it.
                String data = resultBundle.getString("land_mark");
                List<FaceLandmark> result = null;
                try {
                    result = convertResult(new JSONObject(data));
                } catch (JSONException e) {
                    HiAILog.e(TAG, "convert json result failed!");
                    return;
                }
                for (FaceLandmark element : result) {
                    landmarkResult.add(element);
                }
                // Points are divided by the inherited X and Y scale factors; for example, x 150
                // with a scale of 0.5 becomes 300.
                resizeResultNew(landmarkResult);
                // Set before signalling, so the waiting caller reads 0 once it wakes.
                resultCodeArr[0] = 0;

                if (isAnsyc) {
                    faceCallback.onResult(landmarkResult);
                } else {
                    // signalAll needs the lock held, because a ReentrantLock condition throws
                    // IllegalMonitorStateException otherwise.
                    callbackLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                    HiAILog.d(TAG, "nofity All end");
                }
            }

            @Override
            public void onInfo(Bundle info) throws RemoteException {
            }

            @Override
            public void onError(int err) throws RemoteException {
                HiAILog.d(TAG, "onError");
                // For a synchronous call, the engine's error code becomes the return value.
                resultCodeArr[0] = err;
                if (isAnsyc) {
                    faceCallback.onError(err);
                } else {
                    callbackLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }
        };

        Bitmap bitmap = getTargetBitmap(image);
        Bundle input = mVisionConfiguration.getParam();
        // The bitmap from getTargetBitmap is added under bitmap_input to the configuration's
        // parameter Bundle.
        input.putParcelable("bitmap_input", bitmap);

        // Process mode 1 runs the engine over the binder; any other value calls "run(Bundle,
        // Object)" by reflection. A failure in either is logged and returns 101 at once, since no
        // callback will fire.
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG,"out mode detect");
            try {
                mEngine.run(input, iCVCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built run error" + e.getMessage());
                return 101;
            }
        } else {
            HiAILog.d(TAG,"in mode detect");
            try {
                mReflect.call("run", new Class[] {Bundle.class, Object.class}).
                        invoke(new Object[] {input, iCVCallback});
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
                return 101;
            }
        }

        if (!isAnsyc) {
            callbackLock.lock();
            try {
                // Checked under the lock, so an answer that came during run is not missed.
                if (resultCodeArr[0] == -1) {
                    condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "time out for running");
                // An interrupted wait returns 102.
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // A wait that ends by timeout leaves -1, and that value is returned like an error
            // code.
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }
            HiAILog.d(TAG, "final result");
        } else {
            // In the asynchronous case, results arrive only through faceCallback.
            return 700;
        }
        return  0;
    }

    private JSONObject resizeResult(JSONObject jsonResult, Frame frame) {
        // Each point is divided by the frame's scale and truncated to int; for example, x 100.7 at
        // a scale of 0.5 gives 201. The converted list is then written back under landmark.
        if (frame.isNeedResize()) {
            List<FaceLandmark> landMark = convertResult(jsonResult);
            if (landMark != null) {
                Gson gson = getGson();
                int size = landMark.size();
                for (int i = 0; i < size; i++) {
                    FaceLandmark point = landMark.get(i);
                    point.getPositionF().set((int) (point.getPositionF().x / frame.getScale()),
                        (int) (point.getPositionF().y / frame.getScale()));
                }
                try {
                    jsonResult.put("landmark", gson.toJson(landMark));
                } catch (JSONException e) {
                    HiAILog.e(TAG, "scaleResult error: " + e.getMessage());
                }
            }
        }
        return jsonResult;
    }

    private void resizeResultNew(List<FaceLandmark> landmark) {
        if (landmark == null) {
            return;
        }
        // The exact float comparison with 1.0f skips the loop when neither axis is scaled; each
        // axis is divided by its own factor.
        if (getScaleX() != 1.0f || getScaleY() != 1.0f) {
            int size = landmark.size();
            for (int i = 0; i < size; i++) {
                FaceLandmark point = landmark.get(i);
                point.getPositionF().set((int) (point.getPositionF().x / getScaleX()),
                    (int) (point.getPositionF().y / getScaleY()));
            }
        }
    }

    private int checkVisionImage(VisionImage image) {
        if (image == null || image.getBitmap() == null) {
            HiAILog.e(TAG, "Input frame or bitmap is null");
            return 201;
        }
        // A 64 by 63 bitmap gives 200, while 64 by 64 passes with 210.
        int height = image.getBitmap().getHeight();
        int width = image.getBitmap().getWidth();
        if (height < MIN_HEIGHT || width < MIN_WIDTH) {
            return 200;
        }
        return 210;
    }

    /**
     * picel limit
     *
     * @return face landmark size limit.
     */
    @Override
    protected int getPicelLimit() {
        return MAX_SIZE;
    }

    /**
     * Convert face landmark result
     *
     * @param result result json
     * @return face landmark list
     */
    public List<FaceLandmark> convertResult(JSONObject result) {
        // Returns null for a null input, for a reply without landmark, or for a landmark entry
        // that cannot be read as a string, so callers must handle null.
        if (null == result) {
            HiAILog.e(TAG, "convertResult object is null ");
            return null;
        }

        if (!result.has("landmark")) {
            HiAILog.e(TAG, "convertResult no docdetect result ");
            return null;
        }

        //get Gson and TypeToken
        Gson gson = getGson();
        try {
            String resultString = result.getString("landmark");
            // The anonymous TypeToken subclass keeps the generic List<FaceLandmark> type available
            // to Gson at runtime.
            return gson.fromJson(resultString, new TypeToken<List<FaceLandmark>>() {
            }.getType());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertResult json error: " + e.getMessage());

            //something wrong of the result will return null
            return null;
        }
    }

    /**
     * Check frame for Face land detect
     */
    @Override
    public int checkFrame(Frame frame) {
        // Delegates to the inherited checkFrameLP, whose codes 210 and 211 are the ones
        // detectLandMark(Frame, ...) accepts.
        return checkFrameLP(frame);
    }

    /**
     * Plugin APK
     *
     * @return Return PluginRequest
     * List
     */
    @Override
    protected List<PluginRequest> getPluginRequest() {
        // This is the same identifier that getAPIID reports.
        PluginRequest pluginRequest = new PluginRequest(
                658433);
        List<PluginRequest> pluginRequestList = new ArrayList<>(1);
        pluginRequestList.add(pluginRequest);
        return pluginRequestList;
    }

    /**
     * Set facelandmark configuration
     *
     * @param faceLandMarkConfiguration FaceLandMarkConfiguration
     */
    public void setConfiguration(FaceLandMarkConfiguration faceLandMarkConfiguration) {
        // Takes effect on the next plugin-route detection, which reads the Bundle and the process
        // mode from it.
        this.mVisionConfiguration = faceLandMarkConfiguration;
    }

    /**
     * get facelandmark configuration
     *
     * @return FaceLandmarkConfiguration
     */
    @Override
    public  FaceLandMarkConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        // Matches the PluginRequest built in getPluginRequest.
        return 658433;
    }
}
