/*
 * Runs a multi-task video analysis in a remote vision service and turns the JSON output into typed
 * lists. detect first validates the configuration, its task list and the video, then calls
 * prepare, which binds the service before the base preparation. It serialises the whole
 * configuration with Gson into a multi-detect Feature and sends it with the video path to
 * visionDetectVideo. The service's result string becomes a JSONObject, and any failure becomes a
 * code object built by assemblerResultCode. The last path is kept so stopDetect() can cancel it,
 * and convertResult picks a Gson list type by result key.
 */
package com.huawei.hiai.vision.video;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.ErrorResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.video.VideoDetectType;
import com.huawei.hiai.vision.visionkit.video.VideoFaceGroup;
import com.huawei.hiai.vision.visionkit.video.VideoMultiConfiguration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMultiDetector extends VisionBase {

    private static final String TAG = "VideoMultiDetector";

    private static final int FEATURE_MAP_SIZE = 4;
    private static final Map<String, Integer> FEATURE_MAP = new HashMap<String, Integer>(FEATURE_MAP_SIZE) {{
        put("faces", VideoDetectType.TYPE_VIDEO_DETECT_FACE);
        put("facefeatures", VideoDetectType.TYPE_VIDEO_EXTRACT_FEATURE);
        put("faceCluster", VideoDetectType.TYPE_VIDEO_CLUSTER_FACE);
        put("aestheticsScoreList", VideoDetectType.TYPE_VIDEO_AESTHETICS_SCORE);
    }};

    /**
     * Set by detect just before the service call and read by stopDetect(). It keeps the most
     * recent path even if that call later failed, and it is null until detect reaches that point.
     */
    private String mPath;
    private VideoMultiConfiguration mConfiguration;

    public VideoMultiDetector(Context context) {
        super(context);
        mPrivatePluginServiceFlag = true;
    }


    @Override
    public int getEngineType() {
        return VideoDetectType.TYPE_VIDEO_MULTI_DETECT;
    }

    public void setVideoMultiConfiguration(VideoMultiConfiguration configuration) {
        mConfiguration = configuration;
    }

    @Override
    public int prepare() {
        CVLog.i(TAG, "detect");
        boolean isInitSuccess = initVisionService(getContext());
        if (!isInitSuccess) {
            return 521;
        }
        return super.prepare();
    }

    public JSONObject detect(Video video, IVisionCallback callback) {
        CVLog.i(TAG, "detect");
        // The checks run in a fixed order: a null configuration gives 201, an empty or null task
        // list gives 200, and then the video check runs. Each failure returns before prepare is
        // called.
        if (mConfiguration == null) {
            CVLog.e(TAG, "configuration null");
            return assemblerResultCode(201);
        }

        List<String> taskList = mConfiguration.getTaskList();
        if (taskList == null || taskList.size() == 0) {
            CVLog.e(TAG, "task list is empty");
            return assemblerResultCode(200);
        }

        int errorCode = checkVideo(video);
        // Here checkVideo returning 210 means the video passed. Any other value is passed back to
        // the caller as the error code.
        if (errorCode != 210) {
            CVLog.e(TAG, "video invalid");
            return assemblerResultCode(errorCode);
        }

        int status = prepare();
        if (0 == status) {
            try {
                Feature feature = new Feature();
                feature.addDetectType(VideoDetectType.TYPE_VIDEO_MULTI_DETECT);
                feature.setParameters(getGson().toJson(mConfiguration));
                mPath = video.getPath();
                AnnotateResult result = service.visionDetectVideo(mPath, feature, callback);
                // A null AnnotateResult or a null result string gives 101. A RemoteException or a
                // JSONException is logged and falls through to the same 101.
                if (result == null || result.getResult() == null) {
                    CVLog.e(TAG, "get null result from service");
                    return assemblerResultCode(101);
                } else {
                    return new JSONObject(result.getResult());
                }
            } catch (RemoteException e) {
                CVLog.e(TAG, "VideoMultiDetect error: " + e.getMessage());
            } catch (JSONException e) {
                CVLog.e(TAG, "convert json error: " + e.getMessage());
            }
            return assemblerResultCode(101);
        } else {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            // When prepare fails, the callback, if given, also receives the status through
            // onDetectedError. A RemoteException from the callback is only logged, and the status
            // is still returned.
            if (callback != null) {
                try {
                    callback.onDetectedError(new ErrorResult(status));
                } catch (RemoteException e) {
                    CVLog.e(TAG, "detector throws RemoteException");
                }
            }
            return assemblerResultCode(status);
        }
    }

    /**
     * Only the path from the most recent detect is stopped. The method returns false if detect
     * never recorded a path.
     */
    public boolean stopDetect() {
        if (mPath != null) {
            return stopDetect(new String[]{mPath});
        }
        return false;
    }

    public boolean stopDetect(String[] pathList) {
        CVLog.i(TAG, "stopDetect");
        // Returns false when no service is bound yet, for example if prepare has never succeeded.
        if (service == null) {
            CVLog.e(TAG, "service null");
            return false;
        }
        try {
            Feature feature = new Feature();
            feature.addDetectType(VideoDetectType.TYPE_VIDEO_MULTI_DETECT);
            return service.visionStopDetectVideo(pathList, feature);
        } catch (RemoteException e) {
            CVLog.e(TAG, "stop detect error: " + e.getMessage());
        }
        return false;
    }

    /**
     * T is not checked against the JSON. The caller must assign the result to the list type that
     * getTokenType picks: "faces" yields List<VideoFaceGroup>, and "aestheticsScoreList" yields
     * List<AestheticsScore>. The method returns null for a null result, an empty key, an absent
     * key, an unsupported key or a JSONException.
     */
    public <T> T convertResult(JSONObject result, String apiJsonkey) {
        if (result == null || TextUtils.isEmpty(apiJsonkey)) {
            CVLog.e(TAG, "convertResult object is null ");
            return null;
        } else {
            if (!result.has(apiJsonkey)) {
                CVLog.i(TAG, "no key for " + apiJsonkey);
                return null;
            }
            Gson gson = getGson();
            try {
                // getString returns the value's JSON text, and for an array value that text is
                // what Gson parses into the list.
                String info = result.getString(apiJsonkey);
                Type type = getTokenType(apiJsonkey);
                if (type == null) {
                    CVLog.i(TAG, "unsupported type " + apiJsonkey);
                    return null;
                } else {
                    if (info != null) {
                        return gson.fromJson(info, type);
                    }
                    CVLog.d(TAG, "There is no video face in the object(result)");
                    return null;
                }
            } catch (JSONException e) {
                CVLog.e(TAG, "get json string error: " + e.getMessage());
                return null;
            }
        }
    }

    private Type getTokenType(String apiJsonkey) {
        // All three face-related keys share one element type, VideoFaceGroup.
        switch (apiJsonkey) {
            case "faces":
            case "facefeatures":
            case "faceCluster":
                return new TypeToken<List<VideoFaceGroup>>() {
                }.getType();
            case "aestheticsScoreList":
                return new TypeToken<List<AestheticsScore>>() {
                }.getType();

            default:
                return null;
        }
    }

    @Override
    protected int getAPIID() {
        return 658503;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest trackRequest = new PluginRequest(658503);
        // All three requests carry the detector's own plugin id, as getAPIID does.
        PluginRequest faceRequest = new PluginRequest(658503);
        PluginRequest aesthRequest = new PluginRequest(658503);
        List<PluginRequest> pluginRequests = new ArrayList<>();
        pluginRequests.add(trackRequest);
        pluginRequests.add(faceRequest);
        pluginRequests.add(aesthRequest);
        return pluginRequests;
    }
}
