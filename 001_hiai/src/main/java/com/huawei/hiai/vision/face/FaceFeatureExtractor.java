/*
 * Extracts face features from a bitmap by sending the bitmap, together with a list of faces
 * already set in a configuration, to a vision engine. Two routes exist, and sPluginServiceFlag
 * picks between them. The Frame-based extract returns JSON and, when the flag is set, delegates to
 * extractNew. extractNew runs the VisionImage-based extract and rebuilds JSON through
 * convertFaceFeatures. The VisionImage-based extract falls back to extractOld when the flag is
 * clear, and extractOld runs the JSON route. A synchronous plugin call blocks on a lock and
 * condition until the binder callback built by getVisionCallback stores a result code and signals.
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
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;
import com.huawei.hiai.vision.visionkit.face.FaceFeatureConfiguration;
import com.huawei.hiai.vision.visionkit.face.VisionFaceFeatureConfiguration;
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
 * Face feature extractor of the HiAI vision service.
 */
public class FaceFeatureExtractor extends VisionBase {


    private static final String TAG = "FaceFeatureExtractor";

    /**
     * the detect Picture min Length
     */
    private static final int DETECT_MIN_LENGTH = 100;

    /**
     * the detect Picture max Length
     */
    private static final int DETECT_MAX_LENGTH = 10000;

    /**
     * Configuration read by the Frame-based route. Its face list must be non-empty, or that route
     * returns code 200 before starting the engine.
     */
    private FaceFeatureConfiguration mFeatureConfiguration;

    /**
     * Configuration read by the plugin route for its faces, process mode and parameter Bundle.
     * Each setter replaces it along with mFeatureConfiguration.
     */
    private VisionFaceFeatureConfiguration mVisionConfiguration
            = new VisionFaceFeatureConfiguration.Builder().build();


    /**
     * Constructor with context.
     *
     * @param context Activity to access resource
     */
    public FaceFeatureExtractor(Context context) {
        super(context);
        // Only the older configuration is built here; the plugin one comes from its field
        // initializer. Neither is derived from the other until a setter is called.
        mFeatureConfiguration = new FaceFeatureConfiguration();
    }

    /**
     * Get engine type.
     *
     * @return int Engine type
     */
    @Override
    public int getEngineType() {
        // The same value is added as the detect type of the Feature built in the Frame-based
        // extract.
        return 65541;
    }


    /**
     * Face features extract.
     *
     * @param frame image frame to detect
     * @param cb    async callback, ignore when detect synchronize
     * @return JSONObject result of face features extract
     */
    public JSONObject extract(Frame frame, IVisionCallback cb) {
        CVLog.d(TAG, "extract");
        // On the plugin route, cb is not used and the result is always returned synchronously.
        if (sPluginServiceFlag) {
            return extractNew(frame);
        }

        // A check code of 211 selects the frame's target bitmap and 210 its plain bitmap. Any
        // other code is turned into an error JSON as it stands.
        int checkframeResult = checkFrame(frame);
        Bitmap target = null;
        if(checkframeResult == 211){
            target = frame.getTargetBitmap();
        }else if(checkframeResult == 210){
            target = frame.getBitmap();
        }else {
            return assemblerResultCode(checkframeResult);
        }
        // Without faces there is nothing to extract from, so 200 is returned before prepare is
        // attempted.
        if (mFeatureConfiguration == null || mFeatureConfiguration.getFaces() == null
                || mFeatureConfiguration.getFaces().size() == 0) {
            return assemblerResultCode(200);
        }
        int status = prepare();
        if (status != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            return assemblerResultCode(status);
        }

        try {
            Feature feature = new Feature();
            feature.addDetectType(65541);
            List<Face> callerFaces = mFeatureConfiguration.getFaces();
            // The Gson serialize-then-parse round trip yields separate Face objects, so doScale
            // cannot alter the faces the caller configured.
            List<Face> faces = getGson().fromJson(getGson().toJson(callerFaces), new TypeToken<List<Face>>() {
            }.getType());
            float scale = frame.getScale();
            // Copies of the faces are scaled by the frame scale and serialized; the caller's faces
            // are then put back unchanged.
            if (scale != 1.0f){
                int size = faces.size();
                for (int i = 0; i < size; i++) {
                    faces.get(i).doScale(scale);
                }
                mFeatureConfiguration.setFaces(faces);
            }
            // The configuration must be serialized while it still holds the scaled copies, which
            // is why the restore comes after this line.
            feature.setParameters(getGson().toJson(mFeatureConfiguration));
            mFeatureConfiguration.setFaces(callerFaces);
            AnnotateResult result = service.visionDetectFaces(target, feature, cb);
            if (result == null || result.getResult() == null) {
                CVLog.e(TAG, "get null result from service");
                return assemblerResultCode(101);
            }
            return new JSONObject(result.getResult());
        } catch (RemoteException e) {
            CVLog.e(TAG, "extract error: " + e.getMessage());

        } catch (JSONException e) {
            CVLog.e(TAG, "convert json error: " + e.getMessage());
        }
        // Both a RemoteException and a JSONException fall through to this generic 101 result.
        return assemblerResultCode(101);
    }

    /**
     * Face features extract.
     *
     * @param image             the image to be extracted
     * @param faceFeatures      which store the extracted feature, pass null if callback is not null
     * @param visionCallBack    the callback for async extract, pass null if faceFeatures is not null
     * @return the result code for run status
     */
    public int extract(VisionImage image, List<FaceFeature> faceFeatures,
                       VisionCallback<List<FaceFeature>> visionCallBack) {
        HiAILog.d(TAG, "extract face features in plugin");

        // Checks run in this order: a null image, or neither an output list nor a callback, gives
        // 201. A bitmap outside the size range gives 200. Only after that does a clear flag route
        // to extractOld, so both routes are validated.
        if (image == null || (faceFeatures == null && visionCallBack == null)) {
            return 201;
        } else if (!checkImage(image)) {
            return 200;
        } else if (!sPluginServiceFlag) {
            return extractOld(image, faceFeatures, visionCallBack);
        }

        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }

        // State shared with the binder callback: asyncResult collects features, and resultCodeArr
        // holds -1 until the callback writes 0 or an error code.
        boolean isAsync = (visionCallBack != null);
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        List<FaceFeature> asyncResult = new ArrayList<>();
        int[] resultCodeArr = {-1};
        IHiAIVisionCallback cvCallback = getVisionCallback(asyncResult, visionCallBack,
                callbackLock, condition, resultCodeArr);
        Bitmap bitmap = getTargetBitmap(image);
        // The scaled copies stay in the configuration only while the Bundle is built, then the
        // originals go back. Without the restore, scale 0.5 applied on two calls would shrink
        // faces to 0.25.
        List<Face> faces = mVisionConfiguration.getFaces();
        mVisionConfiguration.setFaces(resizeResultNew(faces));
        Bundle input = mVisionConfiguration.getParam();
        mVisionConfiguration.setFaces(faces);
        // The bitmap travels in the same Bundle as the parameters, under the key "bitmap_input".
        input.putParcelable("bitmap_input", bitmap);
        // If dispatch fails, no callback will ever fire, so the method returns at once instead of
        // waiting.
        if (!runExtractor(cvCallback, input)) {
            return 101;
        }

        if (!isAsync) {
            callbackLock.lock();
            try {
                // Checked under the lock, so an answer that came before the wait is not missed.
                // The await result is not checked. A timeout falls through to the result code
                // check below.
                if (resultCodeArr[0] == -1) {
                    condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // A timeout leaves -1 in place, which is returned as the result code here.
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }
            // Features are copied into the caller's list only on success; on any other code the
            // list is left untouched.
            faceFeatures.addAll(asyncResult);
            return 0;
        }
        // In async mode, 700 is returned right after dispatch, and the features reach
        // visionCallBack later from the binder callback.
        return 700;
    }

    /**
     * Process mode 1 runs through the engine binder. Any other mode calls "run" by reflection with
     * a Bundle and the callback. A failure is logged and returns false, since no callback will
     * fire.
     */
    private boolean runExtractor(IHiAIVisionCallback cvCallback, Bundle input) {
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.e(TAG, "out mode extract");
            try {
                mEngine.run(input, cvCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built run error" + e.getMessage());
                return false;
            }
        } else {
            HiAILog.d(TAG, "in mode extract");
            try {
                // The reflected method is looked up with the parameter types Bundle and Object, so
                // its target must accept the callback as an Object.
                mReflect.call("run",
                        new Class[] {Bundle.class, Object.class}).invoke(new Object[] {input, cvCallback});
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Get face features extract result.
     *
     * @param result result of detect operator
     * @return List<FaceFeature> of face features
     */
    public List<FaceFeature> convertResult(JSONObject result) {
        // Returns null on null input, on a missing "facefeatures" key, or on a JSON error.
        // Otherwise the string value is parsed by Gson into a list.
        if (result == null) {
            CVLog.e(TAG, "convertResult object is null ");
            return null;
        }
        if (!result.has("facefeatures")) {
            CVLog.e(TAG, "convertResult no face features result ");
            return null;
        }
        Gson gson = getGson();
        try {
            // The key holds a JSON array serialized as a string, the same shape that
            // convertFaceFeatures writes.
            String facefeatures = result.getString("facefeatures");
            if (facefeatures != null) {
                return gson.fromJson(facefeatures, new TypeToken<List<FaceFeature>>() {
                }.getType());
            } else {
                CVLog.d(TAG, "There is no face features in the object(result)");
                return null;
            }
        } catch (JSONException e) {
            CVLog.e(TAG, "get json string error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Set the extract configuration for feature extractor
     * @see VisionFaceFeatureConfiguration
     * @param faceFeatureConfiguration the configuration to be set
     */
    public void setFaceFeatureConfiguration(FaceFeatureConfiguration faceFeatureConfiguration) {
        // Both configurations are replaced, the second converted from the first, so that both
        // routes see the same settings.
        mFeatureConfiguration = faceFeatureConfiguration;
        mVisionConfiguration = VisionFaceFeatureConfiguration.fromFaceFeatureConfiguration(faceFeatureConfiguration);
    }

    /**
     * Set the extract configuration for feature extractor
     * @param visionFaceFeatureConfiguration configuration of feature extractor
     */
    public void setConfiguration(VisionFaceFeatureConfiguration visionFaceFeatureConfiguration) {
        // Mirror of setFaceFeatureConfiguration: the older configuration is derived from the new
        // one.
        mVisionConfiguration = visionFaceFeatureConfiguration;
        mFeatureConfiguration = VisionFaceFeatureConfiguration.toFaceFeatureConfiguration(visionFaceFeatureConfiguration);
    }

    /**
     * Get the configuration of plugin
     * @return VisionConfiguration the configuration
     */
    @Override
    public VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * get current version of plugin
     * @see this#getEngineInfo
     * @return the version code
     */
    public int getVersion() {
        // When no engine info is available, 101 is returned in place of a version.
        EngineInfo engineInfo = getEngineInfo();
        if (engineInfo != null) {
            return engineInfo.getVersion();
        }
        return 101;
    }

    /**
     * Get PluginRequest.
     *
     * @return PluginRequest of FaceFeatureExtractor
     */
    @Override
    protected List<PluginRequest> getPluginRequest() {
        // One request carrying the API id from getAPIID.
        PluginRequest pluginRequest = new PluginRequest(getAPIID());
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    @Override
    protected int getAPIID() {
        return 658493;
    }


    /**
     * Convert face features to AnnotateResult.
     *
     * @return AnnotateResult the results of detect operator
     */
    public AnnotateResult convertFaceFeatures(List<FaceFeature> result) {
        // Builds the JSON that convertResult reads back: resultCode 0, plus the Gson-serialized
        // list stored as a string under "facefeatures". On a JSON error, the result becomes the
        // 101 code JSON instead.
        AnnotateResult annotateResult = new AnnotateResult();
        Gson gson = GsonUtil.getGson();
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("resultCode", 0);
            object.put("facefeatures", gson.toJson(result));
            annotateResult.setResult(object.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertFaceClusterResults convert json error: " + e.getMessage());
            annotateResult.setResult(assemblerResultCode(101).toString());
        }
        return annotateResult;
    }

    /**
     * Both sides must be within 100 to 10000 inclusive. For example, 100 x 10000 passes, while 99
     * x 500 fails on its height.
     */
    private boolean checkImage(VisionImage image) {
        if (image == null || image.getBitmap() == null) {
            return false;
        }
        int height = image.getBitmap().getHeight();
        int width = image.getBitmap().getWidth();
        return height >= DETECT_MIN_LENGTH && width >= DETECT_MIN_LENGTH
                && height <= DETECT_MAX_LENGTH && width <= DETECT_MAX_LENGTH;
    }

    /**
     * Builds a binder callback that writes into the caller's shared list and code array. In sync
     * mode it signals the condition under the lock so the waiting extract wakes. In async mode it
     * forwards to visionCallBack instead.
     */
    private IHiAIVisionCallback getVisionCallback(final List<FaceFeature> asyncResult,
                                                  final VisionCallback<List<FaceFeature>> visionCallBack,
                                                  final Lock callbackLock, final Condition condition,
                                                  final int[] resultCodeArr) {
        final boolean isAsync = (visionCallBack != null);
        IHiAIVisionCallback cvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "onResult");
                // Features arrive as a JSON string under "face_features" in the result Bundle.
                List<FaceFeature> faceFeatures = GsonUtil.getGson().fromJson(
                        bundle.getString("face_features"), new TypeToken<List<FaceFeature>>() {
                        }.getType());
                // The list is filled before the code is set to 0, so a caller that sees 0 also
                // finds the features present.
                asyncResult.addAll(faceFeatures);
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
                // Only the code is stored on error; asyncResult stays empty.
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

            // Info messages are ignored.
            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
            }
        };
        return cvCallback;
    }

    private int extractOld(VisionImage image, List<FaceFeature> faceFeatures,
                           VisionCallback<List<FaceFeature>> visionCallback) {
        // The frame gets only the plain bitmap, with no target bitmap, and no callback. This
        // method runs only while the flag is clear, so the Frame-based extract will not delegate
        // back to extractNew.
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        JSONObject jsonObject = extract(frame, null);
        int extractResult = getResultCode(jsonObject);
        if (extractResult != 0) {
            HiAILog.e(TAG, "extract from non-plugin interface failed. result: " + extractResult);
            if (visionCallback != null) {
                visionCallback.onError(extractResult);
            }
            return extractResult;
        }
        HiAILog.i(TAG, "extract from non-plugin interface successfully");
        // In sync mode the parsed features are appended to the caller's list; in async mode they
        // go to the callback. On success, 0 is returned either way.
        if (visionCallback == null) {
            if (faceFeatures != null) {
                faceFeatures.addAll(convertResult(jsonObject));
            } else {
                return 201;
            }
        } else {
            visionCallback.onResult(convertResult(jsonObject));
        }
        return extractResult;
    }

    /**
     * Runs the plugin route synchronously on the frame's plain bitmap. On success the feature list
     * is wrapped through convertFaceFeatures and parsed back into a JSONObject.
     */
    private JSONObject extractNew(Frame frame) {
        List<FaceFeature> faceFeatures = new ArrayList<>(0);
        VisionImage image = VisionImage.fromBitmap(frame.getBitmap());
        // Passing a null callback makes this a blocking call, bounded by MAX_DETECT_TIME.
        int resultCode = extract(image, faceFeatures, null);
        if (resultCode == 0) {
            AnnotateResult result = convertFaceFeatures(faceFeatures);
            try {
                HiAILog.i(TAG, "extract from plugin interface successfully");
                return new JSONObject(result.getResult());
            } catch (JSONException e) {
                HiAILog.e(TAG, "extract from plugin interface failed. json error: " + e.getMessage());
                return assemblerResultCode(101);
            }
        }
        return assemblerResultCode(resultCode);
    }

    /**
     * Uses the smaller of the two scale factors and returns scaled copies of the faces, leaving the
     * given list as it was. For example, scaleX 0.5 and scaleY 0.25 scale every face by 0.25. A
     * null list is passed through.
     */
    private List<Face> resizeResultNew(List<Face> faces) {
        if (faces == null) {
            return faces;
        }
        // Copies are made only when a scale factor differs from 1; otherwise the same list is
        // returned.
        if (getScaleX() != 1.0f || getScaleY() != 1.0f) {
            float scale = getScaleX() > getScaleY() ? getScaleY() : getScaleX();
            faces = getGson().fromJson(getGson().toJson(faces), new TypeToken<List<Face>>() {
            }.getType());
            for (Face face : faces) {
                face.doScale(scale);
            }
        }
        return faces;
    }
}
