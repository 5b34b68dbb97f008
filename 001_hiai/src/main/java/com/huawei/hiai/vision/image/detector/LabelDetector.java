/*
 * Runs label detection on still images and theme detection on videos, with two calling styles:
 * int-returning methods that fill a Label or use a VisionCallback, and deprecated methods that
 * return a JSON object. The static sPluginServiceFlag picks the route, and the two styles call
 * into each other so that either works on both routes. With plugin service, a Bundle goes to the
 * engine through a binder or reflective "run" call, and the answer comes back through
 * createVisionCallback. Without it, a Feature goes to the legacy service. prepare() must succeed
 * before any engine or service call.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.LabelConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.VisionLabelConfiguration;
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
 * LabelDetector class.
 */
public class LabelDetector extends VisionBase {
    private static final String TAG = "LabelDetector";

    private static final int IMAGE_MIN_WIDTH = 12;
    private static final int IMAGE_MIN_HEIGHT = 12;
    private static final int DETECT_LABEL_280_CLASS = 0;
    /**
     * These detect-type values are matched against mVisionConfiguration.getDetectType() in
     * getAPIID; any value other than the object and video-theme ones maps to the default API id.
     */
    private static final int DETECT_LABEL_OBJECT = 1;
    private static final int DETECT_VIDEO_THEME = 2;

    private static final int VIDEO_THEME_MAX_DETECT_TIME = 300; // 视频标签识别的最大时长（s）

    /**
     * Legacy configuration, used by the service route, getEngineType and stopDetect. It stays null
     * under plugin service unless setLabelConfiguration is called, and getAPIID uses its being
     * non-null to choose the legacy id mapping.
     */
    private LabelConfiguration mLabelConfiguration;

    /**
     * Configuration for the plugin route; it supplies the input Bundle, the process mode and the
     * detect type used by getAPIID.
     */
    private VisionLabelConfiguration mVisionConfiguration;

    /**
     * Path of the last video handed to either detectVideoTheme; the no-argument stopDetect stops
     * only this one.
     */
    private String mPath = null;

    /**
     * construction.
     *
     * @param context The context for use detector
     */
    public LabelDetector(Context context) {
        super(context);
        // A default plugin configuration is always built, so getAPIID and getConfiguration have
        // one even when the legacy route is used.
        mVisionConfiguration = new VisionLabelConfiguration.Builder().build();
        // The legacy configuration is created only when no plugin service is present, by both
        // constructors.
        if (!sPluginServiceFlag) {
            mLabelConfiguration = new LabelConfiguration();
        }
    }

    /**
     * construction.
     *
     * @param context The context for use detector
     * @param config label detector configuration
     */
    public LabelDetector(Context context, VisionLabelConfiguration config) {
        super(context);
        // Stored as given; the plugin detectVideoTheme answers 201 if it is null.
        mVisionConfiguration = config;
        if (!sPluginServiceFlag) {
            mLabelConfiguration = new LabelConfiguration();
        }
    }

    @Override
    public int getEngineType() {
        // Uses the first legacy detect type, so a list such as [327692, 131091] gives 327692; an
        // empty or null list falls back to 131073.
        if (mLabelConfiguration.getDetectTypes() != null && mLabelConfiguration.getDetectTypes().size() > 0) {
            return mLabelConfiguration.getDetectTypes().get(0);
        } else {
            return 131073;
        }
    }

    /**
     * get label by plugin interface
     * @param image bitmap to be detected
     * @param result label object
     * @param visionLabelCallback the call back class to get result
     * @return 0 success, 102 interrupted while waiting for the result, 200 input invalid,
     *         201 incorrect input info, 700 asynchronous call;
     *         otherwise the error code from engine preparation or from the engine
     */
    public int detect(VisionImage image, Label result, VisionCallback<Label> visionLabelCallback) {
        HiAILog.i(TAG, "label detector unsing plugin interface");
        // Needs an image and at least one way to deliver the answer, either the result holder or
        // the callback.
        if (image == null || (result == null && visionLabelCallback == null)) {
            return 201;
        }

        // checkImage rejects a missing bitmap or one under 12 pixels on either side, so an 11 x 20
        // image gives 200.
        if (!checkImage(image)) {
            return 200;
        }

        int res = prepare();
        if (0 != res) {
            return res;
        }

        // Without plugin service the image is wrapped in a Frame and sent through the legacy
        // service by detectOld.
        if (!sPluginServiceFlag) {
            return detectOld(image, result, visionLabelCallback);
        }

        // The lock, condition, Label buffer and one-element code array are shared with the
        // callback built below. The array lets the anonymous class write the code back, and its
        // seed of 101 is what the caller sees if no answer arrives.
        boolean isAsync = visionLabelCallback == null ? false : true;
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        Label asyncLabelResult = new Label();
        int[] resultCodeArr = new int[1];
        resultCodeArr[0] = 101;

        IHiAIVisionCallback iCVCallback =  createVisionCallback(isAsync, callbackLock, condition, asyncLabelResult, visionLabelCallback, resultCodeArr);

        // Process mode 1 sends the Bundle to the engine over binder through mEngine; any other
        // mode calls "run" by reflection through mReflect. Both modes put the same keys into the
        // Bundle.
        Bundle inputBundle = mVisionConfiguration.getParam();
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG, "out mode detect");
            // The engine gets the target bitmap, and the size of the source bitmap is sent
            // separately as originX and originY, since the two can differ.
            Bitmap bitmap = getTargetBitmap(image);
            HiAILog.d(TAG, "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
            inputBundle.putParcelable("bitmap_input", bitmap);
            HiAILog.d(TAG, "originX " + image.getBitmap().getWidth() + " originY " + image.getBitmap().getHeight());
            inputBundle.putInt("originX", image.getBitmap().getWidth());
            inputBundle.putInt("originY", image.getBitmap().getHeight());

            try {
                mEngine.run(inputBundle, iCVCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built run error" + e.getMessage());
                // A failed remote call answers 101 at once, without waiting for a callback.
                return 101;
            }
        } else {
            HiAILog.d(TAG, "in mode detect");
            Bitmap bitmap = getTargetBitmap(image);
            HiAILog.d(TAG, "target bitmap is" + bitmap.getWidth() + " * " + bitmap.getHeight());
            inputBundle.putParcelable("bitmap_input", bitmap);
            HiAILog.d(TAG, "originX " + image.getBitmap().getWidth() + " originY " + image.getBitmap().getHeight());
            inputBundle.putInt("originX", image.getBitmap().getWidth());
            inputBundle.putInt("originY", image.getBitmap().getHeight());
            try {
                mReflect.call("run", Bundle.class, Object.class).invoke(inputBundle, iCVCallback);
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
                return 101;
            }
        }

        if(!isAsync) {
            callbackLock.lock();
            try {
                // This blocks for at most 5000 ms, and only while no answer has come yet. The
                // timed-out case is not told apart from a signal; it shows up as the untouched 101
                // in resultCodeArr.
                if (resultCodeArr[0] == 101) {
                    condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // A non-zero value here is either the code given to onError or the 101 seed left after
            // the wait ran out.
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }

            // The answer is copied field by field into the caller's Label, because the callback
            // could only fill the local buffer.
            result.setCategory(asyncLabelResult.getCategory());
            result.setCategoryProbability(asyncLabelResult.getCategoryProbability());
            result.setObjectRects(asyncLabelResult.getObjectRects());
            result.setLabelContent(asyncLabelResult.getLabelContent());
            return 0;
        } else {
            // 700 means only that the request was sent; the answer or error reaches
            // visionLabelCallback later, on the callback's thread.
            return 700;
        }
    }

    /**
     * get label by builtin interface
     * @param frame bitmap to be detected
     * @param cb the call back class to get result
     * @return JSON result carrying the result code and, on success, the label;
     *         101 empty result or service error, otherwise the frame check or engine preparation error code
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback cb) {
        CVLog.d(TAG, "detect");
        // Check input frame
        Bitmap bitmap = null;
        // A check result of 211 means the frame's target bitmap is sent, and 210 means its plain
        // bitmap is sent. Any other code is returned wrapped as JSON by assemblerResultCode.
        int checkRes = checkFrame(frame);
        if (checkRes == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkRes == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(checkRes);
        }

        // Check and load engine
        int status = prepare();
        if (0 != status) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            // The bitmap chosen above is released through recyclerBitmap before an early return.
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        }

        // Plugin service available: use the plugin interface
        if (sPluginServiceFlag) {
            return detectNew(frame);
        }

        try {
            // The Feature carries the engine type and the whole legacy configuration serialized
            // with Gson, which is how the service gets the settings.
            Feature feature = new Feature();
            feature.addDetectType(getEngineType());
            feature.setParameters(getGson().toJson(mLabelConfiguration));
            AnnotateResult result = service.visionDetectImage(bitmap, feature, cb);
            // The bitmap is released right after the service call and before the answer is parsed.
            recyclerBitmap(frame, bitmap);

            if (result == null || result.getResult() == null) {
                CVLog.e(TAG, "get null result from service");
                return assemblerResultCode(101);
            }
            // When the frame was scaled, rectangles are mapped back by 1 / scale. For example,
            // with scale 0.5 a left edge of 40 becomes 80. A scale of 1, 0 or a negative value
            // returns the service JSON unchanged.
            float scale = frame.getScale();
            if (scale != 1 && scale > 0) {
                return scaleResult(new JSONObject(result.getResult()), 1 / scale);
            } else {
                return new JSONObject(result.getResult());
            }
        } catch (RemoteException e) {
            CVLog.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            CVLog.e(TAG, "convert json error: " + e.getMessage());
        }

        // Reached after a RemoteException or JSONException. It releases the bitmap when the
        // service call threw before the earlier release could run.
        recyclerBitmap(frame, bitmap);
        return assemblerResultCode(101);
    }

    /**
     * get video theme  by builtin interface
     * @param video Video message
     * @param cb the call back class to get result
     * @return JSON result carrying the result code and, on success, the label;
     *         101 empty result or service error, 201 configuration null,
     *         otherwise the video check or engine preparation error code
     */
    @Deprecated
    public JSONObject detectVideoTheme(Video video, IVisionCallback cb) {
        CVLog.i(TAG, "detect video theme, old api");
        // Under plugin service the legacy configuration is null unless set, so this deprecated
        // method answers 201 before checking the video.
        if (mLabelConfiguration == null) {
            CVLog.e(TAG, "configuration null");
            return assemblerResultCode(201);
        }

        // checkVideo must return 210 for the video to be used; any other code is passed back as
        // JSON.
        int checkRes = checkVideo(video);
        if (checkRes != 210) {
            CVLog.e(TAG, "video invalid");
            return assemblerResultCode(checkRes);
        }

        int status = prepare();
        if (0 != status) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            return assemblerResultCode(status);
        }

        if (sPluginServiceFlag) {
            return detectVideoThemeNew(video);
        }

        try {
            Feature feature = new Feature();
            // The detect type is fixed to 327692 here, not taken from the legacy configuration.
            feature.addDetectType(327692);
            feature.setParameters(getGson().toJson(mLabelConfiguration));
            // Recorded before the service call, so stopDetect() can target this video while the
            // call is still running.
            mPath = video.getPath();
            AnnotateResult result = service.visionDetectVideo(video.getPath(), feature, cb);
            if (result == null || result.getResult() == null) {
                CVLog.e(TAG, "get null result from service");
                return assemblerResultCode(101);
            }

            return new JSONObject(result.getResult());
        } catch (RemoteException e) {
            CVLog.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            CVLog.e(TAG, "convert json error: " + e.getMessage());
        }

        return assemblerResultCode(101);
    }

    /**
     * get video theme by plugin interface
     * @param video Video message
     * @param result label object
     * @param visionLabelCallback the call back class to get result
     * @return 0 success, 102 interrupted while waiting for the result, 201 configuration null,
     *         700 asynchronous call; otherwise the video check, engine preparation or engine error code
     */
    public int detectVideoTheme(Video video, Label result, VisionCallback<Label> visionLabelCallback) {
        CVLog.i(TAG, "detect video theme using plugin interface");
        // Only a null plugin configuration is rejected here; the legacy configuration is checked
        // again by the deprecated method if the legacy route is taken.
        if (mVisionConfiguration == null) {
            CVLog.e(TAG, "configuration null");
            return 201;
        }
        int checkRes = checkVideo(video);
        if (checkRes != 210) {
            CVLog.e(TAG, "video invalid");
            return checkRes;
        }

        // On the legacy route, a legacy configuration whose engine type is not 327692 is switched
        // to [327692]. Clearing mIsPrepared makes prepare() load the engine again for that type.
        // The switch is kept in mLabelConfiguration, so later getEngineType calls return 327692
        // too.
        if (!sPluginServiceFlag && getEngineType() != 327692) {
            mIsPrepared = false;
            List<Integer> detectTypes = new ArrayList<Integer>();
            detectTypes.add(327692);
            mLabelConfiguration.setDetectTypes(detectTypes);
        }

        int status = prepare();
        if (0 != status) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }

        // detectVideoThemeOld goes through the deprecated JSON method and converts its answer.
        if (!sPluginServiceFlag) {
            return detectVideoThemeOld(video, result, visionLabelCallback);
        }

        boolean isAsync = visionLabelCallback == null ? false : true;
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        Label asyncLabelResult = new Label();
        int[] resultCodeArr = new int[1];
        resultCodeArr[0] = 101;

       IHiAIVisionCallback iCVCallback = createVisionCallback(isAsync, callbackLock, condition, asyncLabelResult, visionLabelCallback,resultCodeArr );

        Bundle inputBundle = mVisionConfiguration.getParam();
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG, "out mode detect");
            // The path is set in both modes so stopDetect() can target the running video.
            mPath = video.getPath();
            inputBundle.putString("video_input", mPath);
            try {
                mEngine.run(inputBundle, iCVCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built run error"+e.getMessage());
                return 101;
            }
        } else {
            HiAILog.d(TAG, "in mode detect");
            mPath = video.getPath();
            inputBundle.putString("video_input", mPath);
            try {
                mReflect.call("run", Bundle.class, Object.class).invoke(inputBundle, iCVCallback);
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
                return 101;
            }
        }

        if (!isAsync) {
            callbackLock.lock();
            try {
                // Video analysis may take up to VIDEO_THEME_MAX_DETECT_TIME (300 s), so this wait
                // is far longer than the 5000 ms image wait. It is skipped when the answer has
                // already come.
                if (resultCodeArr[0] == 101) {
                    condition.await(VIDEO_THEME_MAX_DETECT_TIME, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // As in image detection, an untouched 101 after the wait is returned as the error.
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }

            result.setCategory(asyncLabelResult.getCategory());
            result.setCategoryProbability(asyncLabelResult.getCategoryProbability());
            result.setObjectRects(asyncLabelResult.getObjectRects());
            result.setLabelContent(asyncLabelResult.getLabelContent());
            return 0;
        } else {
            return 700;
        }
    }

    /**
     * Builds the binder stub that receives the engine's answer. It fills the caller's shared
     * buffer and code array, then hands the result to the user callback if the call is
     * asynchronous, or wakes the waiting thread if it is synchronous. The signal is sent while
     * holding the same lock the waiter uses, so it cannot land between the waiter's 101 check and
     * its await.
     */
    private IHiAIVisionCallback createVisionCallback(boolean isAsync, Lock callbackLock, Condition condition, Label asyncLabelResult, VisionCallback<Label> visionLabelCallback, int[] resultCodeArr) {
        IHiAIVisionCallback iCVCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "onResult");
                Gson gson = getGson();
                // The engine returns the label as a JSON string under the "label" key, parsed here
                // into a Label with Gson.
                Label labelAsyncResult = gson.fromJson(bundle.getString("label"), Label.class);
                asyncLabelResult.setCategory(labelAsyncResult.getCategory());
                asyncLabelResult.setCategoryProbability(labelAsyncResult.getCategoryProbability());
                asyncLabelResult.setObjectRects(labelAsyncResult.getObjectRects());
                asyncLabelResult.setLabelContent(labelAsyncResult.getLabelContent());
                // The code is set to 0 before signalling, so the woken thread sees success rather
                // than the 101 seed.
                resultCodeArr[0] = 0;
                if (isAsync) {
                    visionLabelCallback.onResult(asyncLabelResult);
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
                // Stores the engine's code so the synchronous caller can return it after waking.
                resultCodeArr[0] = resultCode;
                if (isAsync) {
                    visionLabelCallback.onError(resultCode);
                } else {
                    callbackLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            // Info messages are ignored; only onResult or onError ends a wait early.
            @Override
            public void onInfo(Bundle bundle) throws RemoteException {

            }
        };
        return iCVCallback;
    }

    /**
     * stop detect video theme.
     * @return true success, false failure
     */
    public boolean stopDetect() {
        CVLog.i(TAG, "stopDetect");
        // mPath is set only by the detectVideoTheme methods, so this returns false if no video has
        // been sent.
        if (mPath == null) {
            CVLog.e(TAG, "video path is null, no video detected now");
            return false;
        }
        // The single recorded path is wrapped in an array and handled by the path-array overload.
        return stopDetect(new String[] {mPath});
    }

    /**
     * stop detect video theme.
     * @param paths The full paths of the video to stop detection.
     * @return true success, false failure
     */
    public boolean stopDetect(String[] paths) {
        if (service == null) {
            CVLog.e(TAG, "service null");
            return false;
        }

        if (paths == null) {
            CVLog.e(TAG, "video path is null, no video detected now");
            return false;
        }

        try {
            Feature feature = new Feature();
            // The Feature uses the first legacy detect type, which is 327692 after the plugin
            // video method has switched it.
            feature.addDetectType(mLabelConfiguration.getDetectTypes().get(0));
            // The service's own boolean is returned; a RemoteException falls through to false.
            return service.visionStopDetectVideo(paths, feature);
        } catch (RemoteException e) {
            CVLog.e(TAG, "stop detect error: " + e.getMessage());
        }

        return false;
    }

    /**
     * set label parameters.
     * @param config The label parameter
     */
    public void setLabelConfiguration(LabelConfiguration config) {
        // A null argument resets to a fresh default configuration rather than storing null.
        if (null == config) {
            CVLog.d(TAG, "setLabelConfiguration labelConfiguration is null ");
            mLabelConfiguration = new LabelConfiguration();
        } else {
            mLabelConfiguration = config;
        }
    }

    /**
     * set configuration information for label detection.
     * @param config detection configuration
     */
    public void setVisionConfiguration(VisionLabelConfiguration config) {
        // Stored as given, with no null check; this is the configuration getConfiguration hands to
        // the base class.
        mVisionConfiguration = config;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Exactly one plugin request is sent, with the API id worked out by getAPIID.
        PluginRequest pluginRequest = new PluginRequest(getAPIID());
        List<PluginRequest> pluginRequests = new ArrayList<PluginRequest>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    @Override
    protected int getAPIID() {
        // With plugin service and a legacy configuration present, the id follows the legacy engine
        // type. 131091 maps to 656425, 327692 to 656417, and anything else to 656415.
        if (sPluginServiceFlag && mLabelConfiguration != null) {
            CVLog.d(TAG, "plugin with old interface is detected !");
            switch (getEngineType()) {
                case 131091:
                    return 656425;
                case 327692:
                    return 656417;
                default:
                    return 656415;
            }

        } else {
            CVLog.d(TAG, "plugin with new interface is detected !");
            // Otherwise the id follows the plugin detect type. DETECT_LABEL_OBJECT maps to 656425,
            // DETECT_VIDEO_THEME to 656417, and anything else to 656415, matching the legacy
            // mapping id for id.
            switch (mVisionConfiguration.getDetectType()) {

                case DETECT_LABEL_OBJECT:
                    return 656425;
                case DETECT_VIDEO_THEME:
                    return 656417;
                default:
                    return 656415;
            }

        }
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * Both sides must be at least 12 pixels; a 12 x 12 bitmap passes.
     */
    private boolean checkImage(VisionImage image) {
        if (image == null || image.getBitmap() == null) {
            return false;
        }
        int height = image.getBitmap().getHeight();
        int width = image.getBitmap().getWidth();
        if (height < IMAGE_MIN_HEIGHT || width < IMAGE_MIN_WIDTH) {
            return false;
        }
        return true;
    }

    /**
     * Get label result from JSONObject.
     * @param jsonObject service result, the info includes getCategory,
     * getCategoryProbability, getObjectRects and getLabelContent
     * @return label result
     */
    public Label convertResult(JSONObject jsonObject) {
        // Returns null for a null object or one without a "label" key. Otherwise the label's
        // string value is parsed with Gson, the same shape both the service and detectNew produce.
        if (jsonObject == null) {
            CVLog.e(TAG, "JSONObject is null");
            return null;
        }
        if (!jsonObject.has("label")) {
            CVLog.e(TAG, "convertResult no label result ");
            return null;
        }
        try {
            String labelRes = jsonObject.getString("label");
            if (labelRes != null) {
                return getGson().fromJson(labelRes, Label.class);
            } else {
                CVLog.d(TAG, "There is no label in the object(result)");
                return null;
            }
        } catch (JSONException e) {
            // A JSON read failure also gives null, so callers treat it like a missing label.
            CVLog.e(TAG, "get json string error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Scales every object rectangle of a successful answer by the given factor. Each coordinate is
     * truncated to int, so with a factor of 2 a rectangle (10, 15, 21, 33) becomes (20, 30, 42,
     * 66). With a factor of 1 / 0.3 a left edge of 10 becomes 33.
     */
    private JSONObject scaleResult(JSONObject oldResult, float scale) {
        Label labelResult = convertResult(oldResult);
        if (labelResult == null) {
            CVLog.e(TAG, "label is null, return original result");
            return oldResult;
        }
        Rect[] rects = labelResult.getObjectRects();
        for (Rect rect : rects) {
            rect.top = (int) (rect.top * scale);
            rect.left = (int) (rect.left * scale);
            rect.right = (int) (rect.right * scale);
            rect.bottom = (int) (rect.bottom * scale);
        }

        // A missing or non-zero resultCode returns the original JSON unchanged, and the scaled
        // rectangles are dropped.
        int resultCode;
        try {
            resultCode = oldResult.getInt("resultCode");
        } catch (JSONException e) {
            CVLog.e(TAG, "resizeResult label result error: " + e.getMessage());
            return oldResult;
        }

        if (resultCode != 0) {
            return oldResult;
        }

        CVLog.d(TAG, "scale result: " + scale);
        // The rebuilt JSON holds only resultCode and the re-serialized label; any other keys of
        // the service answer are not carried over.
        JSONObject newResult = new JSONObject();
        try {
            newResult.put("resultCode", 0);
            newResult.put("label", getGson().toJson(labelResult));
        } catch (JSONException e) {
            CVLog.e(TAG, "resizeResult label result error: " + e.getMessage());
            return oldResult;
        }

        return newResult;
    }

    private int detectOld(VisionImage image, Label result, VisionCallback<Label> visionLabelCallback) {
        // The image is wrapped in a Frame and run through the deprecated method without a
        // callback, so that method takes the legacy service route.
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        JSONObject jsonObject = detect(frame, null);
        int detectResult = getResultCode(jsonObject);
        Label oldAPKLabelResult = new Label();
        // A non-zero code is reported through the callback when there is one, and returned either
        // way.
        if (detectResult != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + detectResult);
            if (visionLabelCallback == null) {
                return detectResult;
            } else {
                visionLabelCallback.onError(detectResult);
                return detectResult;
            }
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        if (visionLabelCallback == null) {
            oldAPKLabelResult = convertResult(jsonObject);
            if (oldAPKLabelResult == null) {
                return 101;
            }
            // A null label content keeps whatever the caller's Label already held.
            if (oldAPKLabelResult.getLabelContent() != null) {
                result.setLabelContent(oldAPKLabelResult.getLabelContent());
            }
            result.setObjectRects(oldAPKLabelResult.getObjectRects());
            result.setCategoryProbability(oldAPKLabelResult.getCategoryProbability());
            result.setCategory(oldAPKLabelResult.getCategory());
        } else {
            oldAPKLabelResult = convertResult(jsonObject);
            if (oldAPKLabelResult == null) {
                visionLabelCallback.onError(101);
                return 101;
            }
            // On this route an asynchronous call delivers its result before returning, and the
            // return value is 0, not 700.
            visionLabelCallback.onResult(oldAPKLabelResult);
        }
        return 0;
    }

    private JSONObject detectNew(Frame frame) {
        Label label = new Label();
        // The frame's plain bitmap is sent through the plugin detect synchronously, with a null
        // callback, so the call waits for the engine's answer.
        VisionImage image = VisionImage.fromBitmap(frame.getBitmap());
        int resultNew = detect(image, label, null);
        if (resultNew == 0) {
            JSONObject objectResult = new JSONObject();
            try {
                Gson gson = getGson();
                // Builds the same resultCode and label-string shape the service returns, so
                // convertResult can read either.
                objectResult.put("resultCode", resultNew);
                objectResult.put("label", gson.toJson(label));
            } catch (JSONException e) {
                CVLog.e(TAG, "convert json error");
                return assemblerResultCode(101);
            }
            return objectResult;
        }
        return assemblerResultCode(resultNew);
    }

    private int detectVideoThemeOld(Video video, Label result, VisionCallback<Label> visionLabelCallback) {
        // Runs the deprecated JSON video method, which still needs a non-null legacy configuration
        // and is then handled like detectOld.
        JSONObject jsonObject = detectVideoTheme(video, null);
        int detectResult = getResultCode(jsonObject);
        Label oldAPKLabelResult = new Label();
        if (detectResult != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + detectResult);
            if (visionLabelCallback == null) {
                return detectResult;
            } else {
                visionLabelCallback.onError(detectResult);
                return detectResult;
            }
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        if (visionLabelCallback == null) {
            oldAPKLabelResult = convertResult(jsonObject);
            if (oldAPKLabelResult == null) {
                return 101;
            }
            if (oldAPKLabelResult.getLabelContent() != null) {
                result.setLabelContent(oldAPKLabelResult.getLabelContent());
            }
            result.setObjectRects(oldAPKLabelResult.getObjectRects());
            result.setCategoryProbability(oldAPKLabelResult.getCategoryProbability());
            result.setCategory(oldAPKLabelResult.getCategory());
        } else {
            oldAPKLabelResult = convertResult(jsonObject);
            if (oldAPKLabelResult == null) {
                visionLabelCallback.onError(101);
                return 101;
            }
            // As with images, an asynchronous call on this route delivers its result at once and
            // returns 0.
            visionLabelCallback.onResult(oldAPKLabelResult);
        }
        return 0;
    }

    private JSONObject detectVideoThemeNew(Video video) {
        Label label = new Label();
        // Calls the plugin video method synchronously and wraps a success as resultCode plus label
        // string. Any other code goes to assemblerResultCode.
        int resultNew = detectVideoTheme(video, label, null);
        if (resultNew == 0) {
            JSONObject objectResult = new JSONObject();
            try {
                Gson gson = getGson();
                objectResult.put("resultCode", resultNew);
                objectResult.put("label", gson.toJson(label));
            } catch (JSONException e) {
                CVLog.e(TAG, "convert json error");
                return assemblerResultCode(101);
            }
            return objectResult;
        }
        return assemblerResultCode(resultNew);
    }
}
