/*
 * Scores the aesthetics of images and videos, and picks static covers, live covers or summaries
 * from videos, through a vision engine, with two API families. The JSON-returning methods check
 * input, call prepare(), then call the bound service. When no service is bound but
 * sPluginServiceFlag is set, they delegate to the plugin methods and re-encode the typed result as
 * JSON. The plugin methods (detectImage, the list form of detectVideo, getCover) send a Bundle to
 * the engine and either pass the answer to a VisionCallback or block on a per-call lock until a
 * callback stub fills a result holder. When sPluginServiceFlag is unset, the plugin methods fall
 * back to the JSON methods through detectOld, detectVideoOld and detectCoverOld, while the static
 * mImageDetectType, kept by setPrepareState, selects the plugin request and API id.
 */
package com.huawei.hiai.vision.image.detector;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Pair;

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
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.detector.AEDetectVideoStatus;
import com.huawei.hiai.vision.visionkit.image.detector.AEModelConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.AEVideoResult;
import com.huawei.hiai.vision.visionkit.image.detector.AeVisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoLiveCover;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoSummerization;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticsScorePlus;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.VideoUtils;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aesthetics Score detector
 *
 */
public class AestheticsScoreDetector extends VisionBase {
    private static final String TAG = "AestheticsScoreDetector";

    /**
     * Upper bound in milliseconds on the summed duration of every clip given to one checkVideos
     * call; 600000 ms is 10 minutes. It is compared after each clip is added, so the set fails as
     * soon as the running total passes it.
     */
    private static final int VIDEO_LENGTH_LIMIT_MAX = 600000;

    /**
     * Lower bound in milliseconds on the same summed duration, 5000 ms being 5 s. It is checked
     * once, after the last clip, so a short clip can pass when later clips raise the total.
     */
    private static final int VIDEO_LENGTH_LIMIT_MIN = 5000;

    /**
     * Inclusive lower bound on each clip's shorter side, the smaller of its metadata height and
     * width.
     */
    private static final int VIDEO_WIDTH_MIN = 144;

    /**
     * Inclusive upper bound on each clip's shorter side; together with the minimum, a clip passes
     * when that side lies in 144..2160.
     */
    private static final int VIDEO_WIDTH_MAX = 2160;

    /**
     * Largest number of clips checkVideos accepts; 11 or more return 200 before any file is
     * opened.
     */
    private static final int VIDEO_COUNT_MAX = 10;

    /**
     * Current detect type, static and therefore shared by every instance. setPrepareState, the
     * deprecated detectVideo and getCoverNew write it; getEngineType, getPluginRequest and
     * getAPIID read it. Its starting value 131074 is the type that detect and detectImage use.
     */
    private static int mImageDetectType = 131074;

    /**
     * Model parameters serialised with Gson into the Feature of each bound-service call;
     * setAeModelConfiguration keeps this field non-null.
     */
    private AEModelConfiguration mAeModelConfiguration = new AEModelConfiguration();

    /**
     * Supplies the Bundle and the process mode for the plugin calls. The two-argument constructor
     * stores the given object without a null check, and getConfiguration returns it unchanged.
     */
    private AeVisionConfiguration mVisionConfiguration;

    /**
     * Constructor of AestheticsScoreDetector with the default configuration
     * @param context detectorContext
     */
    public AestheticsScoreDetector(Context context) {
        super(context);
        mVisionConfiguration = new AeVisionConfiguration.Builder().build();
    }

    /**
     * Constructor of AestheticsScoreDetector with a given configuration
     * @param context detectorContext
     * @param configuration detectorConfiguration
     */
    public AestheticsScoreDetector(Context context, AeVisionConfiguration configuration) {
        super(context);
        mVisionConfiguration = configuration;
    }

    /**
     * set the parameters of base model
     * @param configuration model configuration
     */
    public void setAeModelConfiguration(AEModelConfiguration configuration) {
        // A null argument installs a fresh default rather than keeping the previous configuration,
        // so gson.toJson in the service paths always has an object to serialise.
        if (configuration != null) {
            mAeModelConfiguration = configuration;
        } else {
            mAeModelConfiguration = new AEModelConfiguration();
            CVLog.w(TAG, "setAeModelConfiguration: configuration is null, using default value");
        }
    }

    @Override
    public int getEngineType() {
        // Returns the shared static type, so the value reflects the last type set by a call on any
        // instance.
        return mImageDetectType;
    }

    /**
     * Runs the image path of the JSON API. It picks a bitmap according to checkFrame's code and
     * starts the engine. It then either calls the bound service with a Feature carrying
     * detectFeature and the model configuration, or, with no service but the plugin flag set,
     * hands the bitmap to detectNew. Every failure returns a result-code JSON built by
     * assemblerResultCode. Failures of the frame check, engine start, remote call and JSON parse
     * are also reported to internalCallback through onDetectedError.
     */
    private JSONObject detectInner(Frame frame, IVisionCallback internalCallback, int detectFeature) {
        CVLog.d(TAG, "detectInner");

        Bitmap bitmap;
        int result = checkFrame(frame); // input parameter validation check
        // Code 210 selects the frame's own bitmap and 211 its target bitmap. Any other value is
        // treated as the error and returned as the result code.
        switch (result) {
            case 210: {
                bitmap = frame.getBitmap();
                break;
            }
            case 211: {
                bitmap = frame.getTargetBitmap();
                break;
            }
            default: {
                onDetectedError(result, internalCallback);
                return assemblerResultCode(result);
            }
        }

        // prepare() must return 0 before the service or plugin can be used; any other status is
        // passed back as the result code after the chosen bitmap is recycled.
        int statusCode = prepare();
        if (statusCode != 0) {
            CVLog.e(TAG, "detectInner Can't start engine, try restart app, status " + statusCode);
            onDetectedError(statusCode, internalCallback);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(statusCode);
        }
        // A null service after a successful prepare leaves two cases: the plugin flag sends the
        // work to detectNew, and without the flag the result is code 500.
        if (null == service) {
            if (sPluginServiceFlag) {
                // The chosen bitmap is not recycled on this branch, because detectNew still needs
                // it.
                return detectNew(bitmap);
            } else {
                HiAILog.e(TAG, "detectInner null == service");
                recyclerBitmap(frame, bitmap);
                return assemblerResultCode(500);
            }
        }
        // The Gson instance serialises whatever configuration was last given to
        // setAeModelConfiguration, so the service always sees the current model parameters.
        Gson gson = getGson();
        try {
            Feature feature = new Feature();
            feature.addDetectType(detectFeature); // Detection function processing
            feature.setParameters(gson.toJson(mAeModelConfiguration));
            // The bitmap is recycled right after the remote call returns and before its result
            // string is parsed, so it is not touched again on the success path.
            AnnotateResult visionResult = service.visionDetectImage(bitmap, feature, internalCallback);
            recyclerBitmap(frame, bitmap);
            // A null AnnotateResult or a null result string yields 101 without a call to
            // onDetectedError, unlike the two exception paths below.
            if (null != visionResult && null != visionResult.getResult()) {
                return new JSONObject(visionResult.getResult());
            } else {
                CVLog.e(TAG, "detectInner detect error: result is null");
                return assemblerResultCode(101);
            }
        } catch (RemoteException e) // aidl May cause any error
        {
            CVLog.e(TAG, "detectInner detect error: " + e.getMessage());
        } catch (JSONException e) // Result parsing error
        {
            CVLog.e(TAG, "detectInner convert json error: " + e.getMessage());
        }
        // Reached only after one of the caught exceptions. A RemoteException from the service call
        // skips the recycle that follows that call, so the bitmap is recycled here before 101 is
        // reported and returned.
        recyclerBitmap(frame, bitmap);
        onDetectedError(101, internalCallback);
        return assemblerResultCode(101);
    }

    /**
     * obtaining the image aesthetics score result
     * @param frame detectorInputFrames
     * @param callback JSONDetectedcallback
     * @return JSONObject detectorDetectionResultInJSON
     * @note deprecated
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        CVLog.d(TAG, "detect");
        // Switches the shared type to the image type before detectInner. Under the plugin flag
        // this clears mIsPrepared when the previous call on any instance used another type.
        setPrepareState(131074);
       return detectInner(frame, callback, mImageDetectType);
    }

    /**
     * converts the detection result to AestheticsScore
     * @param result JSONObjectResults
     * @return detectionResult
     */
    public AestheticsScore convertResult(JSONObject result) {
        if (result == null) {
            CVLog.e(TAG, "convertResult: Input JSONObject is null");
            return null;
        }

        String key = null;

        // "aestheticsScoreList" is preferred when both keys exist. convertAeScoreResult writes
        // both keys with the same text, so JSON built by detectNew parses the same either way.
        if (result.has("aestheticsScoreList")) {
            key = "aestheticsScoreList";
        } else if (result.has("aestheticsScore")) {
            key = "aestheticsScore";
        } else {
            CVLog.e(TAG, "convertResult no aesthetics score result ");
            return null;
        }

        Gson gson = getGson();
        try {
            // The value is read as text and parsed by Gson into one AestheticsScore. A
            // JSONException from getString, or a missing value, makes the method return null
            // rather than throw.
            String scoreJson = result.getString(key);
            if (scoreJson != null) {
                return gson.fromJson(scoreJson, AestheticsScore.class);
            } else {
                CVLog.d(TAG, "There is no value in the object(result)");
                return null;
            }
        } catch (JSONException e) {
            CVLog.e(TAG, "convertResult get json string error: " + e.getMessage());
            return null;
        }
    }

    /**
     * AEDetectVideoStatus result convert from JSONObject to AEDetectVideoStatus
     * @param result JSONObject result
     * @return short video result
     */
    public AEDetectVideoStatus convertDetectVideoStatusResult(JSONObject result) {
        // Both "processingStatus" and "processPercent" must be present and numeric. If either is
        // missing, getInt throws, and the method logs and returns null.
        if (null == result) {
            CVLog.e(TAG, "convertDetectVideoStatusResult: Input JSONObject is null");
            return null;
        }
        try {
            int processingStatus = result.getInt("processingStatus");
            int processPercent = result.getInt("processPercent");
            return new AEDetectVideoStatus(processingStatus, processPercent);
        } catch (JSONException e) {
            CVLog.e(TAG, "convertDetectVideoStatusResult get json string error: " + e.getMessage());
            return null;
        }
    }

    /**
     * get video score
     * @param result JSONObject results
     * @return short video detection result
     */
    public List<AestheticsScore> convertVideoScoreResult(JSONObject result) {
        // Never returns null. A null input, a missing key or a parse error gives the empty list
        // from Arrays.asList(), which is fixed-size, so callers cannot add to it.
        if (result == null) {
            CVLog.e(TAG, "Input JSONObject is null");
            return Arrays.asList();
        }

        String key = null;
        if (result.has("aestheticsScoreList")) {
            key = "aestheticsScoreList";
        } else {
            CVLog.e(TAG, "convertResult no AestheticsScore[] result ");
            return Arrays.asList();
        }
        Gson gson = getGson();
        try {
            String scoreJson = result.getString(key);
            if (scoreJson != null) {
                // The text is parsed as an AestheticsScore array and wrapped in a fixed-size list
                // backed by that array. detectVideoOld reads this list and copies its items into
                // the caller's own list.
                return Arrays.asList(gson.fromJson(scoreJson, AestheticsScore[].class));
            } else {
                CVLog.d(TAG, "There is no value in the object(result)");
                return Arrays.asList();
            }
        } catch (JSONException e) {
            CVLog.e(TAG, "convertVideoScoreResult: get json string error: " + e.getMessage());
            return Arrays.asList();
        }
    }

    /**
     * Rejects a null or empty array. checkVideos maps this to 201, the code used for missing
     * input.
     */
    private boolean checkVideosNotNull(Video[] videos) {
        if (null == videos || videos.length == 0) {
            CVLog.e(TAG, "getVideoCover no videos");
            return false;
        }
        return true;
    }

    /**
     * A clip is usable only when it and its path are non-null, since the path is what checkVideos
     * opens to read metadata.
     */
    private boolean checkVideoNotNull(Video video) {
        if (null == video || null == video.getPath()) {
            CVLog.e(TAG, "Input frame or bitmap is null");
            return false;
        }
        return true;
    }

    /**
     * Wraps each path in a Video so the string-array callers, getCover and detectCoverOld's input,
     * get the same count, duration and resolution checks. The array must be non-null, since its
     * length is read here; getCover checks for null before calling.
     */
    private int checkVideos(String[] videos) {
        List<Video> videoList = new ArrayList<Video>();
        for (int i = 0; i < videos.length; i++) {
            Video newVideo = new Video();
            newVideo.setPath(videos[i]);
            videoList.add(newVideo);
        }

        Video[] inputVideo = new Video[videoList.size()];
        return checkVideos(videoList.toArray(inputVideo)); // check video logic: total duration 5s ~ 10min; resolution
                                                           // 144P ~ 2160P
    }

    /**
     * Returns 210 when the whole set passes, 201 for missing or unreadable input, and 200 for a
     * count, duration or resolution out of range. Each clip is opened with MediaMetadataRetriever
     * through VideoUtils.getFileDescriptor, and its duration, width and height are read as
     * strings. For example, two 1920x1080 clips of 3000 ms and 4000 ms pass: the total of 7000
     * lies in 5000..600000, and each shorter side of 1080 lies in 144..2160.
     */
    @TargetApi(10)
    private int checkVideos(Video[] videos) {
        if (!checkVideosNotNull(videos)) {
            return 201;
        }
        // The count is checked before any file is opened, so an oversized set costs no IO.
        if (videos.length > VIDEO_COUNT_MAX) {
            CVLog.e(TAG, "getVideoCover too many videos, larger than 10");
            return 200;
        }
        long videoDuration = 0;
        String duration;
        String vHeight;
        String vWidth;
        // A null clip or path returns 201 at that point, even when earlier clips were already
        // opened and measured.
        for (Video video : videos) {
            if (!checkVideoNotNull(video))
                return 201;
            // A new retriever is made for each clip. The finally block calls VideoUtils.close()
            // and releases the retriever whether extraction succeeded or threw, so no descriptor
            // or retriever outlives its loop step.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {

                String videoPath = video.getPath();
                retriever.setDataSource(VideoUtils.getFileDescriptor(videoPath, getContext()));

                // get video duration
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // get video width
                vWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                // get video height
                vHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } catch (IllegalArgumentException e) {
                // setDataSource throws IllegalArgumentException for a source it cannot use. Both
                // caught exception types mean the clip cannot be read and map to 201.
                CVLog.e(TAG, "IllegalArgumentException");
                return 201;
            } catch (IllegalStateException e) {
                CVLog.e(TAG, e.getMessage());
                return 201;
            } finally {
                VideoUtils.close();
                try {
                    retriever.release();
                } catch (IOException e) {
                    CVLog.e(TAG, "release retriever error");
                }
            }
            // extractMetadata can return null for an absent key. A null duration, width or height
            // makes the parse below throw NumberFormatException, which maps to 200.
            CVLog.v(TAG, "duration of the video selected, onActivityResult: " + duration);
            int resolution = 0;
            try {
                // Durations add up across all videos in the array. The 5 s minimum and 10 min
                // maximum therefore apply to the total, not to each clip. The maximum is checked
                // after every clip and the minimum once the last clip has been added, so an early
                // short clip passes when later clips raise the total to 5 s or more.
                videoDuration += Long.parseLong(duration);
                if (videoDuration > VIDEO_LENGTH_LIMIT_MAX) {
                    CVLog.e(TAG, "Invalid video length, less than 5s or larger than 10min");
                    return 200;
                }
                // The shorter side is taken as the resolution, so a portrait 1080x1920 clip and a
                // landscape 1920x1080 clip both count as 1080.
                resolution = Integer.parseInt(vHeight) > Integer.parseInt(vWidth) ? Integer.parseInt(vWidth)
                    : Integer.parseInt(vHeight);
            } catch (NumberFormatException e) {
                CVLog.e(TAG, e.getMessage());
                return 200;
            }
            // Both ends are inclusive: a shorter side of 144 or 2160 passes, while 143 or 2161
            // returns 200.
            if (resolution < VIDEO_WIDTH_MIN || resolution > VIDEO_WIDTH_MAX) // width of MAX is 2160 and MIN is144
            {
                CVLog.e(TAG, "Video is smaller than 144 or larger than 2160");
                return 200;
            }
        }
        // For example, a single 4000 ms clip passes every per-clip check and is rejected here with
        // 200.
        if (videoDuration < VIDEO_LENGTH_LIMIT_MIN) {
            CVLog.e(TAG, "Invalid video length, less than 5s or larger than 10min");
            return 200;
        }
        return 210;
    }

    /**
     * obtaining the video aesthetics score result
     * @param video detectorInputVideos
     * @param callback detectedCallback
     * @return JSONObjectResultsInJSON
     * @note deprecated
     */
    @Deprecated
    public JSONObject detectVideo(Video video, IVisionCallback callback) {
        // Checks the single clip and switches the shared type to 131092. It then follows
        // detectInner's pattern: a service call when a service is bound, detectVideoNew under the
        // plugin flag, and 500 otherwise.
        CVLog.d(TAG, "detectVideo");
        Video[] videos = new Video[] { video };
        int checkVideoResult = checkVideos(videos);

        if (checkVideoResult != 210) {
            onDetectedError(checkVideoResult, callback);
            return assemblerResultCode(checkVideoResult);
        }
        // The type is set only after validation, so a rejected clip leaves the shared type and
        // mIsPrepared as they were.
        setPrepareState(131092);
        int statusCode = prepare();
        if (statusCode != 0) {
            CVLog.e(TAG, "detectVideo Can't start engine, try restart app, status " + statusCode);
            onDetectedError(statusCode, callback);
            return assemblerResultCode(statusCode);
        }
        if (null == service) {
            if (sPluginServiceFlag) {
                // detectVideoNew calls the plugin detectVideo, which checks the clip a second time
                // and sets the same type.
                return detectVideoNew(video);
            } else {
                HiAILog.e(TAG, "detectVideo null == service");
                return assemblerResultCode(500);
            }
        }
        Gson gson = getGson();
        try {
            Feature feature = new Feature();
            feature.setParameters(gson.toJson(mAeModelConfiguration));
            // This direct assignment repeats the value setPrepareState already stored above, so it
            // does not touch mIsPrepared.
            mImageDetectType = 131092;
            feature.addDetectType(131092);
            // Only the clip's path crosses to the service, which reads the file itself; the
            // callback receives asynchronous progress or errors.
            AnnotateResult visionResult = service.visionDetectVideoScore(video.getPath(), feature, callback);
            if (null != visionResult && null != visionResult.getResult()) {
                return new JSONObject(visionResult.getResult());
            } else {
                CVLog.e(TAG, "detectVideo detect error: result is null");
                return assemblerResultCode(101);
            }
        } catch (RemoteException e) {
            CVLog.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            CVLog.e(TAG, "detectVideo: convert json error: " + e.getMessage());
        }
        onDetectedError(101, callback);
        return assemblerResultCode(101);
    }

    /**
     * obtaining the video aesthetics score result
     * @param video detectorInputVideos
     * @param results JSONResultsLists
     * @param callback detectedCallback
     * @return detectionResultStatus
     */
    public int detectVideo(Video video, List<AestheticsScore> results, VisionCallback<List<AestheticsScore>> callback) {
        // The type is set before any validation, unlike the deprecated overload, so even a
        // rejected call changes the shared type. Under the plugin flag that can also clear
        // mIsPrepared.
        setPrepareState(131092);

        HiAILog.i(TAG, "AestheticsScore detector detectVideo using plugin interface");

        // Input parameter validation check
        Video[] videos = new Video[] { video };
        int checkVideoResult = checkVideos(videos);
        // Every validation failure, including 201 for a null clip, becomes 200 here, so the null
        // check below is reached only with a clip that passed.
        if (checkVideoResult != 210) {
            return 200;
        }
        // Either a results list, for a synchronous call, or a callback, for an asynchronous one,
        // is needed. When both are given, the callback decides the mode.
        if (video == null || (results == null && callback == null)) {
            return 201;
        }

        // Without the plugin flag the call goes through detectVideoOld to the deprecated JSON
        // overload, and its result is converted back into the list or the callback.
        if (!sPluginServiceFlag) {
            return detectVideoOld(video, results, callback);
        }

        int errorCode = prepare();
        if (errorCode != 0) { // engine startup failed
            return errorCode;
        }

        boolean isAsync = callback != null;
        // The lock and condition are local to this call and shared only with the stub built below.
        // The stub stores the result code and signals under the lock, and this thread waits on it
        // in synchronous mode.
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        // Holder that the stub's onResult appends the engine's scores to. In synchronous mode its
        // items are copied into the caller's list after the wait.
        List<AestheticsScore> aeList = new ArrayList<>();
        // -1 until the engine answers: 0 for a result, the engine's code for an error.
        final int[] resultCode = {-1};
        IHiAIVisionCallback callbackStub = getDetectVideoCallback(isAsync, aeList, callback, lock, condition,
            resultCode);

        Bundle bundle = mVisionConfiguration.getParam();
        // Process mode 1 sends the Bundle over the remote mEngine. Any other mode calls an
        // in-process run(Bundle, Object) through mReflect. Both add the single path as the
        // "video_input" array, and a failure to start the run returns 101.
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG, "detectVideo: out mode detect");
            bundle.putStringArray("video_input", new String[] { video.getPath() });
            try {
                mEngine.run(bundle, callbackStub);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "detectVideo: out-built run error" + e.getMessage());
                return 101;
            }
        } else {
            HiAILog.d(TAG, "detectVideo: in mode detect");
            bundle.putStringArray("video_input", new String[] { video.getPath() });
            try {
                mReflect.call("run", new Class[] { Bundle.class, Object.class })
                    .invoke(new Object[] { bundle, callbackStub });
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "detectVideo: mix-built run error" + e.getMessage());
                return 101;
            }
        }
        // To get the result of sync,we wait the condition.

        // set time out for running
        if (!isAsync) {
            // Checking resultCode under the same lock the stub uses covers an engine that answers
            // before the wait begins. Either the code is already set and the wait is skipped, or
            // the signal arrives after await has released the lock.
            lock.lock();
            try {
                // The wait is bounded at 5000 milliseconds and skipped when the engine has
                // already answered. Reaching the timeout returns 102, as an interrupt does.
                if (resultCode[0] == -1 && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "detectVideo: time out for running");
                return 102;
            } finally {
                lock.unlock();
            }
            // Any code other than 0 is the engine's error from onError, or 101 when the answer
            // lacked "ae_result", and is returned as is.
            if (resultCode[0] != 0) {
                return resultCode[0];
            }

            // copy asynchronous to synchronous
            for (AestheticsScore object : aeList) {
                results.add(object);
            }
            return 0;
        }
        // In callback mode the method returns 700 at once, and the scores or error arrive later
        // through the callback.
        return 700;

    }

    /**
     * Shared by the static-cover, live-cover and summary calls. It checks the clips and collects
     * their paths. It then passes them with detectFeature to the bound service, or under the
     * plugin flag hands them to getCoverNew. Failures return a result-code JSON.
     */
    private JSONObject getVideoCover(Video[] videos, IVisionCallback callback, int detectFeature) {
        CVLog.d(TAG, "getVideoCover");

        int result = checkVideos(videos);
        if (result != 210) {
            onDetectedError(result, callback);
            return assemblerResultCode(result);
        }
        // Under the plugin flag the type is set to 131095 whatever detectFeature is. getAPIID and
        // getPluginRequest map 131093, 131094 and 131095 to the same id, so the engine chosen is
        // the same. Without the flag the shared type is left unchanged.
        if (sPluginServiceFlag) {
            setPrepareState(131095);
        }
        String[] inputVideo = new String[videos.length];
        for (int i = 0; i < videos.length; i++) {
            inputVideo[i] = videos[i].getPath();
        }
        int statusCode = prepare();
        if (statusCode != 0) {
            CVLog.e(TAG, "getVideoCover Can't start engine, try restart app, status " + statusCode);
            onDetectedError(statusCode, callback);
            return assemblerResultCode(statusCode);
        }
        if (null == service) {
            if (sPluginServiceFlag) {
                // getCoverNew stores detectFeature as the shared type and calls getCover, which
                // checks the clips again before running.
                return getCoverNew(inputVideo, detectFeature);
            } else {
                HiAILog.e(TAG, "getVideoCover null == service");
                return assemblerResultCode(500);
            }
        }
        Gson gson = getGson();
        try {
            Feature feature = new Feature();
            // As in detectInner, the current model configuration travels as the Feature's
            // parameters, and detectFeature tells the service which cover result to produce.
            feature.setParameters(gson.toJson(mAeModelConfiguration));
            feature.addDetectType(detectFeature);
            AnnotateResult visionResult = service.visionGetVideoCover(inputVideo, feature, callback);
            if (null != visionResult && null != visionResult.getResult()) {
                return new JSONObject(visionResult.getResult());
            } else {
                CVLog.e(TAG, "getVideoCover detect error: result is null");
                return assemblerResultCode(101);
            }
        } catch (RemoteException e) // aidl May cause any error
        {
            CVLog.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) // Result parsing error
        {
            CVLog.e(TAG, "convert json error: " + e.getMessage());
        }
        onDetectedError(101, callback);
        return assemblerResultCode(101);
    }

    /**
     * image cover detection
     * @param video detectorInputVideo
     * @param callback detectionWithJSONResult
     * @return detectionResultWithJSONFormat
     * @note deprecated
     */
    @Deprecated
    public JSONObject getVideoStaticCover(Video video, IVisionCallback callback) {
        // Wraps the single clip in a one-element array and asks for cover type 131093;
        // convertVideoSummaryResult reads the answer from "videoStaticCover".
        int detectFeature = 131093;
        Video[] videos = new Video[1];
        videos[0] = video;
        return getVideoCover(videos, callback, detectFeature);
    }

    /**
     * get video's live cover
     * @param video mediaVideoFile
     * @param callback JSONCALLBACK
     * @return JSONFORMATRESULT
     * @note deprecated
     */
    @Deprecated
    public JSONObject getVideoLiveCover(Video video, IVisionCallback callback) {
        // Same wrapping as the static cover with type 131094; the answer is read from
        // "videoLiveCover" as a start and end timestamp pair.
        int detectFeature = 131094;
        Video[] videos = new Video[1];
        videos[0] = video;
        return getVideoCover(videos, callback, detectFeature);
    }

    /**
     * obtaining the video summerization
     * @param videos freadVideo
     * @param callback op
     * @return jasonResult
     * @note deprecated
     */
    @Deprecated
    public JSONObject getVideoSummerization(Video[] videos, IVisionCallback callback) {
        // Unlike the two cover calls it takes several clips, up to 10, whose summed duration must
        // stay within 5 s to 10 min. It uses type 131095, read back from "videoSummerization".
        int detectFeature = 131095;
        return getVideoCover(videos, callback, detectFeature);
    }

    /**
     * image cover result expressed in JSON format
     * @param result JSONObjectInput
     * @return JSONObjectOutput
     */
    @TargetApi(5)
    public AEVideoResult convertVideoSummaryResult(JSONObject result) {
        if (result == null) {
            CVLog.e(TAG, "Input JSONObject is null");
            return null;
        }

        // static cover, live cover or video summerization is required
        if (!result.has("videoStaticCover") && !result.has("videoLiveCover") && !result.has("videoSummerization")) {
            CVLog.e(TAG, "convertResult no AEVideoResult result ");
            return null;
        }

        // The result object is filled only for keys that are present, so absent keys leave its
        // fields at their defaults. A JSONException on any present key discards the whole object
        // and returns null.
        Gson gson = getGson();
        AEVideoResult returnResult = new AEVideoResult();

        try {
            if (result.has("videoStaticCover")) {
                // get videoStaticCover Frame time stamp from json string
                Long videoStaticCover = result.getLong("videoStaticCover");
                returnResult.setVideoStaticCover(videoStaticCover);
            }
            if (result.has("videoLiveCover")) {
                // get videoLiveCover start and end frame time stamp from json
                String videoLiveCoverString = result.getString("videoLiveCover");
                AestheticVideoLiveCover videoLiveCover = gson.fromJson(videoLiveCoverString,
                    AestheticVideoLiveCover.class);
                // When the stored text is "null", as convertAeResult writes for a missing live
                // cover, Gson returns null and the live cover is not set.
                if (videoLiveCover != null) {
                    Pair<Long, Long> pairFrameTimeStamp = new Pair<Long, Long>(videoLiveCover.getStartFrameTimeStamp(),
                        videoLiveCover.getEndFrameTimeStamp());
                    returnResult.setVideoLiveCover(pairFrameTimeStamp);
                }
            }
            if (result.has("videoSummerization")) {
                // get videoSummerization from json
                String videoSummerizationsString = result.getString("videoSummerization");
                AestheticVideoSummerization[] videoSummerization = gson.fromJson(videoSummerizationsString,
                    AestheticVideoSummerization[].class);
                // The array becomes a fixed-size list backed by it, so callers that receive it
                // cannot add or remove items.
                List<AestheticVideoSummerization> videoSummerizationList = Arrays
                    .asList(videoSummerization);
                returnResult.setVideoSummerization(videoSummerizationList);
            }
            return returnResult;
        } catch (JSONException e) {
            CVLog.e(TAG, "get json string error: " + e.getMessage());
            return null;
        }
    }

    /**
     * stop the tasks
     * @param videos stoppedTask
     * @param visionAsyncType (optional)asynchronousTypesFrom
     * @return true(success)or false(failure)
     */
    public boolean stopDetectVideo(Video[] videos, int visionAsyncType) {
        // Input parameter validation check
        int result = checkVideos(videos);
        // Stopping uses the same validation as detection, so the clips must still be readable and
        // within every limit; any failure returns false.
        if (result != 210) {
            return false;
        }
        // prepareService, not prepare, is called here; a non-zero code returns false without
        // contacting the service.
        int resultCode = prepareService();
        if (resultCode != 0) {
            return false;
        }

        try {
            Feature feature = new Feature();
            // visionAsyncType becomes the Feature's detect type and, with the clip paths, tells
            // the service which running task to stop; a RemoteException returns false.
            feature.addDetectType(visionAsyncType); // Detection function processing
            String[] inputVideo = new String[videos.length];
            for (int i = 0; i < videos.length; i++) {
                inputVideo[i] = videos[i].getPath();
            }
            // Call the service implementation logic executed in the stopDetectVideo function
            return service.visionStopDetectVideo(inputVideo, feature);
        } catch (RemoteException e) {
            CVLog.e(TAG, "stopDetectVideo error: " + e.getMessage());
            CVLog.e(TAG, "stopDetectVideo: does not supported now");
            return false;
        }
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest request;
        // Maps the shared type to a plugin request id: 131074 and unknown types to 656385, 131092
        // to 656386, and the three cover types to 656387. getAPIID uses the same mapping, so the
        // two must change together.
        switch (mImageDetectType) {
            case 131074: {
                request = new PluginRequest(656385);
                break;
            }
            case 131092: {
                request = new PluginRequest(656386);
                break;
            }
            case 131093:
            case 131094:
            case 131095: {
                request = new PluginRequest(656387);
                break;
            }
            default: {
                request = new PluginRequest(656385);
                break;
            }
        }
        // A list of exactly one request, built for the type current at the time of the call.
        List<PluginRequest> requests = new ArrayList<>(1);
        requests.add(request);
        return requests;
    }

    @Override
    public AeVisionConfiguration getConfiguration() {
        // Returns the configuration given at construction, or the default one built by the
        // one-argument constructor.
        return this.mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        // Same mapping as getPluginRequest, logged per case; any type outside the known set falls
        // back to 656385.
        switch (mImageDetectType) {
            case 131074: {
                HiAILog.d(TAG, "case1: getAPIID is 656385");
                return 656385;
            }
            case 131092: {
                HiAILog.d(TAG, "case2: getAPIID is 656386");
                return 656386;
            }
            case 131093:
            case 131094:
            case 131095: {
                HiAILog.d(TAG, "case3: getAPIID is 656387");
                return 656387;
            }
            default: {
                HiAILog.d(TAG, "case4: getAPIID is 656385");
                return 656385;
            }
        }
    }

    /**
     * AestheticsScore detector detectImage Interface.
     * This interface is the plugin interface to realize the function of AestheticsScoreDetector.
     * If the caller uses the synchronous interface, a lock is used to
     * convert the asynchronous function to the synchronous interface for execution.
     *
     * @param image the image
     * @param aestheticsScore the aestheticsScore result is a synchronous interface, Asynchronous
     *            interface is null
     * @param callback the callback is a null synchronous interface, Asynchronous interface is not
     *            null
     * @return the result status
     */
    public int detectImage(VisionImage image, AestheticsScore aestheticsScore, VisionCallback<AestheticsScore> callback) {
        // The image type is set before the argument check, so even a rejected call switches the
        // shared type.
        setPrepareState(131074);

        HiAILog.i(TAG, "AestheticsScore detector detectImage using plugin interface");

        // Input parameter validation check
        if (image == null || (aestheticsScore == null && callback == null)) {
            return 201;
        }

        // Without the plugin flag, detectOld wraps the image's bitmap in a Frame and goes through
        // the deprecated detect, then converts its JSON back.
        if (!sPluginServiceFlag) {
            return detectOld(image, aestheticsScore, callback);
        }

        // Start the engine
        int errorCode = prepare();
        if (errorCode != 0) {
            return errorCode;
        }

        // Converts a bitmap to a target stream that the server engine can process
        Bitmap bitmap = getTargetBitmap(image);

        // Is it asynchronous Interface to call ture, does not wait for the return result,
        // Continue with other logic, and wait for the engine to return the result of the callback
        boolean isAsync = callback != null;

        // In order to change the asynchronous interface to synchronous interface function, locking
        // mechanism is adopted
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();

        // Define the aesthetics score structure
        AestheticsScore result = new AestheticsScore();
        // Define a callback function for the asynchronous interface to obtain the service results
        // -1 until the engine answers: 0 for a result, the engine's code for an error.
        final int[] resultCode = {-1};
        IHiAIVisionCallback icvCallback = getDetectImageCallback(isAsync, result, callback, lock, condition,
            resultCode);

        Bundle bundle = mVisionConfiguration.getParam();
        // Mode 1 runs through the remote mEngine and any other mode through the reflected
        // in-process run. Both put the bitmap under "bitmap_input", and a failure to start returns
        // 101.
        if (mVisionConfiguration.getProcessMode() == 1) {
            // Out process mode
            HiAILog.d(TAG, "detectImage: out mode detect");
            HiAILog.d(TAG, "target bitmap is" + bitmap.getWidth() + " * " + bitmap.getHeight());
            bundle.putParcelable("bitmap_input", bitmap);
            try {
                mEngine.run(bundle, icvCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "detectImage: out-built run error" + e.getMessage());
                return 101;
            }
        } else {
            // In process mode, use reflection to call the in process API
            HiAILog.d(TAG, "detectImage: in mode detect");
            bundle.putParcelable("bitmap_input", bitmap);
            try {
                mReflect.call("run", new Class[] { Bundle.class, Object.class })
                    .invoke(new Object[] { bundle, icvCallback });
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "detectImage: mix-built run error" + e.getMessage());
                return 101;
            }
        }

        // set time out for running and wait aesthetics score result
        if (!isAsync) {
            lock.lock();
            try {
                // The wait is bounded at 5000 milliseconds and skipped when the engine has
                // already answered. A timeout produces 102, as an interrupt does.
                if (resultCode[0] == -1 && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "detectImage: time out for running");
                return 102;
            } finally {
                lock.unlock();
            }
            // 0 means onResult ran. Any other value is the engine's error, or 101 for an answer
            // without "ae_result".
            if (resultCode[0] != 0) {
                return resultCode[0];
            }
            // Score, frame timestamp, HF score and OSP scores are copied field by field into the
            // object the caller passed in.
            aestheticsScore.setScore(result.getScore());
            aestheticsScore.setFrameTimeStamp(result.getFrameTimeStamp());
            aestheticsScore.setHFSCore(result.getHFSCore());
            aestheticsScore.setOSPScores(result.getOSPScores());
            return 0;
        }
        // Callback mode returns 700 at once and delivers the score or error later through the
        // callback.
        return 700;
    }

    /**
     * AestheticsScore detector getCover Interface.
     * This interface is the plugin interface to realize the function of AestheticsScoreDetector.
     * If the caller uses the synchronous interface, a lock is used to
     * convert the asynchronous function to the synchronous interface for execution.
     *
     * @param videos videos
     * @param result result result is a synchronous interface, Asynchronous interface is null
     * @param type input cover type, static cover. live cover, summerization
     * @param callback the callback is a null synchronous interface, Asynchronous interface is not
     *            null
     * @return result code, more detail info, please see result CODE in common.
     */
    public int getCover(String[] videos, AEVideoResult result, int type, VisionCallback<AEVideoResult> callback) {
        if (videos == null) {
            return 201;
        }

        // Under the plugin flag the shared type becomes the requested cover type. Otherwise it is
        // reset to the image type 131074 and mIsPrepared is cleared. getVideoCover does not change
        // the type without the flag, so the non-plugin cover call runs with that image type.
        if (sPluginServiceFlag) {
            setPrepareState(type);
        } else {
            mIsPrepared = false;
            mImageDetectType = 131074;
            HiAILog.i(TAG, "old getCover set default mImageType!");
        }

        HiAILog.i(TAG, "AestheticsScore detector getCover using plugin interface" + type);

        // Input parameter validation check
        int requestResult = checkVideos(videos);
        if (requestResult != 210) {
            return 200;
        }

        // ruled out null pointer exceptions
        if (result == null && callback == null) {
            return 201;
        }

        if (!sPluginServiceFlag) {
            // Without the plugin flag, detectCoverOld turns the paths into Video objects and goes
            // through getVideoCover, passing type as its detect feature.
            return detectCoverOld(videos, result, type, callback);
        }

        // engine startup
        int errorCode = prepare();
        if (errorCode != 0) {
            return errorCode;
        }

        // Is it asynchronous Interface to call ture, does not wait for the return result, continue
        // with other logic,
        // and wait for the engine to return the result of the callback
        boolean isAsync = callback != null;

        // In order to change the asynchronous interface to synchronous interface function, locking
        // mechanism is adopted
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();

        // callback
        AEVideoResult asyncAeResult = new AEVideoResult();
        // -1 until the engine answers: 0 for a result, the engine's code for an error.
        final int[] resultCode = {-1};
        IHiAIVisionCallback icvCallback = getCoverCallback(isAsync, asyncAeResult, callback, lock, condition,
            resultCode);

        // put the Bundle input video and the result of the configured BundlePut
        Bundle bundle = mVisionConfiguration.getParam();
        // "ae_type" tells the engine which cover to produce; "video_input" carries every path in
        // the caller's order.
        bundle.putInt("ae_type", type);
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG, "getCover: out mode detect");
            bundle.putStringArray("video_input", videos);
            try {
                mEngine.run(bundle, icvCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "getCover: out-built run error" + e.getMessage());
                return 101;
            }
        } else {
            HiAILog.d(TAG, "getCover: in mode detect");
            bundle.putStringArray("video_input", videos);
            try {
                mReflect.call("run", new Class[] { Bundle.class, Object.class })
                    .invoke(new Object[] { bundle, icvCallback });
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "getCover: mix-built run error" + e.getMessage());
                return 101;
            }
        }

        // set time out for running and wait aesthetics score result
        if (!isAsync) {
            lock.lock();
            try {
                // This wait is also in milliseconds and skipped when the engine has already
                // answered. A timeout gives 102, as an interrupt does.
                if (resultCode[0] == -1 && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "getCover: time out for running");
                return 102;
            } finally {
                lock.unlock();
            }
            if (resultCode[0] != 0) {
                return resultCode[0];
            }

            // bundle transformed to result object
            if (asyncAeResult.getVideoStaticCover() != null) {
                result.setVideoStaticCover(asyncAeResult.getVideoStaticCover());
            } else {
                result.setVideoStaticCover(null);
            }
            result.setVideoLiveCover(asyncAeResult.getVideoLiveCover());
            result.setVideoSummerization(asyncAeResult.getVideoSummerization());
            return 0;
        }
        // Callback mode returns 700 at once, and the cover result arrives through the callback.
        return 700;
    }

    /**
     * Bridges the JSON API to the plugin detectImage in synchronous mode, with a null callback.
     * The filled score is re-encoded by convertAeScoreResult, so the JSON carries both
     * "aestheticsScore" and "aestheticsScoreList" with resultCode 0. A non-zero code from
     * detectImage becomes a result-code JSON instead.
     */
    private JSONObject detectNew(Bitmap bitmap) {
        AestheticsScore aestheticsScoreResult = new AestheticsScore();
        // The plugin call uses the bitmap chosen in detectInner, the target one for code 211.
        VisionImage image = VisionImage.fromBitmap(bitmap);
        int detectResult = detectImage(image, aestheticsScoreResult, null);
        if (detectResult == 0) {
            AnnotateResult annotateResult = convertAeScoreResult(aestheticsScoreResult);
            try {
                HiAILog.i(TAG, "detect from plugin interface successfully");
                return new JSONObject(annotateResult.getResult());
            } catch (JSONException e) {
                HiAILog.e(TAG, "detect from plugin interface failed. json error: " + e.getMessage());
                return assemblerResultCode(101);
            }
        } else {
            HiAILog.e(TAG, "detect from plugin interface failed. result: " + detectResult);
            return assemblerResultCode(detectResult);
        }
    }

    private int detectOld(VisionImage image, AestheticsScore aestheticsScore,
        VisionCallback<AestheticsScore> callback) {
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        // Passing no callback makes detect return its result directly. getResultCode reads the
        // code that decides success below.
        JSONObject jsonResult = detect(frame, null);
        int resultCode = getResultCode(jsonResult);
        if (resultCode != 0) {
            HiAILog.e(TAG, "detectOld: detect from non-plugin interface failed. result: " + resultCode);
            // In callback mode a failure is reported through onError only, and its code is
            // returned.
            if (callback == null) {
                return resultCode;
            } else {
                callback.onError(resultCode);
                return resultCode;
            }
        }

        HiAILog.i(TAG, "detectOld: detect from non-plugin interface successfully");
        if (callback == null) {
            // When convertResult finds no score key it returns null. The caller's object is then
            // left as it was while the success code is still returned.
            AestheticsScore result = convertResult(jsonResult);
            if (result != null) {
                aestheticsScore.setScore(result.getScore());
                aestheticsScore.setFrameTimeStamp(result.getFrameTimeStamp());
                aestheticsScore.setHFSCore(result.getHFSCore());
                aestheticsScore.setOSPScores(result.getOSPScores());
            }
            return resultCode;
        } else {
            // The callback receives whatever convertResult yields, which is null when the JSON
            // holds no score key.
            callback.onResult(convertResult(jsonResult));
            return 0;
        }
    }

    /**
     * Encodes one score as JSON text. Both keys hold the Gson JSON of the score as a string value,
     * not a nested object, which is what convertResult reads back with getString. resultCode is 0.
     * A JSONException leaves the result string null.
     */
    public AnnotateResult convertAeScoreResult(AestheticsScore result) {
        AnnotateResult annotateResult = new AnnotateResult();
        Gson gson = GsonUtil.getGson();
        try {
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("aestheticsScore", gson.toJson(result));
            jsonResult.put("aestheticsScoreList", gson.toJson(result));
            jsonResult.put("resultCode", 0);
            annotateResult.setResult(jsonResult.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error");
            annotateResult.setResult(null);
        }
        return annotateResult;
    }

    /**
     * Same bridge as detectNew for video. It runs the plugin detectVideo synchronously into a
     * fresh list and encodes the list with convertAeScoreListResult, or returns a result-code JSON
     * for a non-zero code.
     */
    private JSONObject detectVideoNew(Video video) {
        List<AestheticsScore> aestheticsScoreResult = new ArrayList<>();
        int detectResult = detectVideo(video, aestheticsScoreResult, null);
        if (detectResult == 0) {
            AnnotateResult annotateResult = convertAeScoreListResult(aestheticsScoreResult);
            try {
                HiAILog.i(TAG, "detectVideoNew from plugin interface successfully");
                return new JSONObject(annotateResult.getResult());
            } catch (JSONException e) {
                HiAILog.e(TAG, "detectVideoNew from plugin interface failed. json error: " + e.getMessage());
                return assemblerResultCode(101);
            }
        } else {
            HiAILog.e(TAG, "detectVideoNew from plugin interface failed. result: " + detectResult);
            return assemblerResultCode(detectResult);
        }
    }

    private int detectVideoOld(Video video, List<AestheticsScore> aestheticsScore,
        VisionCallback<List<AestheticsScore>> callback) {
        // Runs the deprecated JSON detectVideo with no callback, so the outcome and its code come
        // only from the returned JSON.
        JSONObject jsonResult = detectVideo(video, null);
        int resultCode = getResultCode(jsonResult);
        if (resultCode != 0) {
            HiAILog.e(TAG, "detectVideoOld: detect from non-plugin interface failed. result: " + resultCode);
            // As in detectOld, a failure in callback mode calls onError only and returns its code.
            if (callback == null) {
                return resultCode;
            } else {
                callback.onError(resultCode);
                return resultCode;
            }
        }

        HiAILog.i(TAG, "detectVideoOld: detect from non-plugin interface successfully");
        if (callback == null) {
            // On success the list parsed by convertVideoScoreResult is appended to the caller's
            // list; a JSON without "aestheticsScoreList" adds nothing and still returns 0.
            List<AestheticsScore> result = convertVideoScoreResult(jsonResult);
            for (AestheticsScore object : result) {
                aestheticsScore.add(object);
            }
            return resultCode;
        } else {
            callback.onResult(convertVideoScoreResult(jsonResult));
            return 0;
        }
    }

    private JSONObject getCoverNew(String[] videos, int detectFeature) {
        // The type is assigned directly rather than through setPrepareState. getCover then calls
        // setPrepareState with the same value, finds no change, and leaves mIsPrepared as it is.
        mImageDetectType = detectFeature;
        AEVideoResult aeVideoResult = new AEVideoResult();
        // A null callback makes getCover synchronous, so aeVideoResult is filled before this call
        // returns 0.
        int detectResult = getCover(videos, aeVideoResult, detectFeature, null);
        if (detectResult == 0) {
            AnnotateResult annotateResult = convertAeResult(aeVideoResult);
            try {
                HiAILog.i(TAG, "getCoverNew from plugin interface successfully");
                return new JSONObject(annotateResult.getResult());
            } catch (JSONException e) {
                HiAILog.e(TAG, "getCoverNew from plugin interface failed. json error: " + e.getMessage());
                return assemblerResultCode(101);
            }
        } else {
            HiAILog.e(TAG, "getCoverNew from plugin interface failed. result: " + detectResult);
            return assemblerResultCode(detectResult);
        }
    }

    private int detectCoverOld(String[] videos, AEVideoResult result, int type,
        VisionCallback<AEVideoResult> callback) {
        // Each path is wrapped in a Video because getVideoCover takes Video objects; getVideoCover
        // checks them again and the caller's type becomes its detect feature.
        List<Video> videoList = new ArrayList<Video>();
        for (String video : videos) {
            Video newVideo = new Video();
            newVideo.setPath(video);
            videoList.add(newVideo);
        }

        Video[] inputVideo = new Video[videoList.size()];
        JSONObject jsonResult = getVideoCover(videoList.toArray(inputVideo), null, type);
        int resultCode = getResultCode(jsonResult);
        if (resultCode != 0) {
            HiAILog.e(TAG, "detectCoverOld: detect from non-plugin interface failed. result: " + resultCode);
            if (callback == null) {
                return resultCode;
            } else {
                callback.onError(resultCode);
                return resultCode;
            }
        }

        HiAILog.i(TAG, "detectCoverOld: detect from non-plugin interface successfully");
        // In synchronous mode the three parts are copied into the caller's result. A JSON without
        // any cover key sets only the static cover to null and leaves the other two fields as they
        // were.
        if (callback == null) {
            AEVideoResult aeVideoResult = convertVideoSummaryResult(jsonResult);
            if (aeVideoResult != null) {
                if (aeVideoResult.getVideoStaticCover() != null) {
                    result.setVideoStaticCover(aeVideoResult.getVideoStaticCover());
                } else {
                    result.setVideoStaticCover(null);
                }
                result.setVideoLiveCover(aeVideoResult.getVideoLiveCover());
                result.setVideoSummerization(aeVideoResult.getVideoSummerization());
            } else {
                result.setVideoStaticCover(null);
            }
            return resultCode;
        } else {
            // The callback receives the converted result, which is null when the JSON holds none
            // of the three cover keys.
            callback.onResult(convertVideoSummaryResult(jsonResult));
            return 0;
        }
    }

    /**
     * Same layout as convertAeScoreResult, but both keys hold the JSON array text of the whole
     * list. convertVideoScoreResult reads "aestheticsScoreList" from it as an AestheticsScore
     * array.
     */
    public AnnotateResult convertAeScoreListResult(List<AestheticsScore> result) {
        AnnotateResult annotateResult = new AnnotateResult();
        Gson gson = GsonUtil.getGson();
        try {
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("aestheticsScore", gson.toJson(result));
            jsonResult.put("aestheticsScoreList", gson.toJson(result));
            jsonResult.put("resultCode", 0);
            annotateResult.setResult(jsonResult.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertAeScoreListResult json error");
            annotateResult.setResult(null);
        }
        return annotateResult;
    }

    public AnnotateResult convertAeResult(AEVideoResult result) {
        AnnotateResult annotateResult = new AnnotateResult();
        Gson gson = GsonUtil.getGson();
        JSONObject jsonResult = new JSONObject();
        try {
            // org.json's put with a null value removes the key instead of storing JSON null. A
            // missing static cover therefore leaves no key, and convertVideoSummaryResult skips
            // it.
            if (result.getVideoStaticCover() != null) {
                jsonResult.put("videoStaticCover", result.getVideoStaticCover());
            } else {
                jsonResult.put("videoStaticCover", null);
            }
            // Live cover and summary are stored as JSON strings, matching
            // convertVideoSummaryResult, which reads them with getString and parses them with
            // Gson. The live cover's Pair is written as first/second, which AestheticVideoLiveCover
            // reads as alternate names. A missing summary is left out like the static cover: the
            // reader cannot wrap a null array.
            jsonResult.put("videoLiveCover", gson.toJson(result.getVideoLiveCover()));
            jsonResult.put("videoSummerization", result.getVideoSummerization() == null ? null
                : gson.toJson(result.getVideoSummerization()));
            jsonResult.put("resultCode", 0);
            annotateResult.setResult(jsonResult.toString());
        } catch (JSONException e) {
            CVLog.e(TAG, "convert json error: " + e.getMessage());
            annotateResult.setResult(null);
        }
        return annotateResult;
    }

    /**
     * Updates the shared type only when it differs. Under the plugin flag a change also clears
     * mIsPrepared; without the flag only the type changes. For example, under the flag detect
     * followed by detectVideo changes 131074 to 131092 and clears the flag. A second detectVideo
     * finds 131092 and leaves everything as is.
     */
    private void setPrepareState(int type) {
        if (mImageDetectType != type) {
            mImageDetectType = type;
            if (sPluginServiceFlag) {
                HiAILog.d(TAG, "prepare state changed! " + type);
                mIsPrepared = false;
            } else {
                HiAILog.i(TAG, "prepare state not changed! " + type);
            }
        } else {
            HiAILog.i(TAG, "detectType not changed! " + type);
        }
    }

    /**
     * Builds the stub through which the engine answers detectVideo. onResult parses "ae_result" as
     * a list of AestheticsScorePlus and appends its elements to the shared holder. It then either
     * calls the user's callback or stores 0 and wakes the synchronous waiter.
     */
    private IHiAIVisionCallback getDetectVideoCallback(boolean isAsync, List<AestheticsScore> asyncAeResult,
        VisionCallback<List<AestheticsScore>> callback, Lock lock, Condition condition,
        int[] resultCode) {
        IHiAIVisionCallback icvCallback = new IHiAIVisionCallback.Stub() {

            @Override
            public void onResult(Bundle data) throws RemoteException {
                HiAILog.d(TAG, "onResult video");
                // An answer without "ae_result" is routed through onError(101). A synchronous
                // waiter then returns 101, and an asynchronous caller gets onError(101).
                if (data.getString("ae_result") == null) {
                    HiAILog.d(TAG, "detectVideo: BundleKey.AE_RESULT string is null!!");
                    onError(101);
                    return;
                }

                String result = data.getString("ae_result");
                List<AestheticsScore> tempResult = null;
                Gson gson = GsonUtil.getGson();
                tempResult = gson.fromJson(result, new TypeToken<List<AestheticsScorePlus>>() {
                }.getType());

                for (AestheticsScore object : tempResult) {
                    asyncAeResult.add(object);
                }

                // The asynchronous callback receives the holder list itself; in synchronous mode,
                // detectVideo copies from it after waking.
                if (isAsync) {
                    callback.onResult(asyncAeResult);
                } else {
                    lock.lock();
                    try {
                        // The code is written under the same lock the waiter checks it under,
                        // before signalAll, so a waiter never sees a wake-up without the code set.
                        resultCode[0] = 0;
                        condition.signalAll();
                    } finally {
                        lock.unlock();
                    }
                }
            }

            @Override
            public void onError(int error) throws RemoteException {
                HiAILog.d(TAG, "detectVideo: onError");
                if (isAsync) {
                    callback.onError(error);
                } else {
                    // An error on the synchronous path is stored before the waiter is woken, and
                    // detectVideo returns it.
                    lock.lock();
                    try {
                        resultCode[0] = error;
                        condition.signalAll();
                    } finally {
                        lock.unlock();
                    }
                }
            }

            @Override
            public void onInfo(Bundle data) throws RemoteException {
                // Informational messages only produce a log line; they neither set a code nor wake
                // the waiter.
                HiAILog.d(TAG, "onError");
            }
        };
        return icvCallback;
    }

    /**
     * Builds the stub for detectImage. onResult parses "ae_result" as a single AestheticsScore and
     * copies its four fields into the holder that detectImage created. It then calls the user's
     * callback or stores 0 and wakes the synchronous waiter.
     */
    private IHiAIVisionCallback getDetectImageCallback(boolean isAsync, AestheticsScore asyncAeResult,
        VisionCallback<AestheticsScore> callback, Lock lock, Condition condition,
        int[] resultCode) {
        IHiAIVisionCallback icvCallback = new IHiAIVisionCallback.Stub() {

            @Override
            public void onResult(Bundle data) throws RemoteException {
                HiAILog.d(TAG, "onResult image");
                // A missing "ae_result" goes through onError(101), so synchronous and asynchronous
                // callers see the same failure code.
                if (data.getString("ae_result") == null) {
                    HiAILog.d(TAG, "detectImage: BundleKey.AE_RESULT string is null!!");
                    onError(101);
                    return;
                }

                String result = data.getString("ae_result");
                AestheticsScore tempResult = null;
                Gson gson = GsonUtil.getGson();
                tempResult = gson.fromJson(result, AestheticsScore.class);
                // Fields are copied into the captured holder rather than replacing the reference,
                // because detectImage reads that same object after the wait.
                asyncAeResult.setScore(tempResult.getScore());
                asyncAeResult.setFrameTimeStamp(tempResult.getFrameTimeStamp());
                asyncAeResult.setHFSCore(tempResult.getHFSCore());
                asyncAeResult.setOSPScores(tempResult.getOSPScores());
                if (isAsync) {
                    callback.onResult(asyncAeResult);
                } else {
                    lock.lock();
                    try {
                        resultCode[0] = 0;
                        condition.signalAll();
                    } finally {
                        lock.unlock();
                    }
                }
            }

            @Override
            public void onError(int error) throws RemoteException {
                HiAILog.d(TAG, "detectImage: onError");
                if (isAsync) {
                    callback.onError(error);
                } else {
                    // On the synchronous path the error is stored before the waiter is released,
                    // and detectImage returns it.
                    lock.lock();
                    try {
                        // Setting the error under the lock before signalling lets detectImage's
                        // check of resultCode see it, whether or not the wait had started.
                        resultCode[0] = error;
                        condition.signalAll();
                    } finally {
                        lock.unlock();
                    }
                }
            }

            @Override
            public void onInfo(Bundle data) throws RemoteException {
                // onInfo only logs; a synchronous detectImage keeps waiting for onResult, onError
                // or the timeout.
                HiAILog.d(TAG, "onInfo: onError");
            }
        };
        return icvCallback;
    }

    /**
     * Builds the stub for getCover. onResult parses "ae_result" as a JSON object and fills each of
     * the static cover, live cover and summary only when its key is present. It then calls the
     * user's callback or stores 0 and wakes the synchronous waiter.
     */
    private IHiAIVisionCallback getCoverCallback(boolean isAsync, AEVideoResult asyncAeResult,
        VisionCallback<AEVideoResult> callback, Lock lock, Condition condition,
        int[] resultCode) {
        IHiAIVisionCallback icvCallback = new IHiAIVisionCallback.Stub() {

            @Override
            public void onResult(Bundle data) throws RemoteException {
                HiAILog.d(TAG, "onResult cover");
                if (data.getString("ae_result") == null) {
                    HiAILog.d(TAG, "getCover: BundleKey.AE_RESULT string is null!!");
                    onError(101);
                    return;
                }

                String result = data.getString("ae_result");
                Gson gson = GsonUtil.getGson();
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // The static cover is read as a number, while the live cover and summary are
                    // read as JSON text and parsed with Gson, the same layout
                    // convertVideoSummaryResult expects.
                    if (jsonResult.has("videoStaticCover")) {
                        // get videoStaticCover Frame time stamp from json string
                        Long videoStaticCover = jsonResult.getLong("videoStaticCover");
                        asyncAeResult.setVideoStaticCover(videoStaticCover);
                    }
                    if (jsonResult.has("videoLiveCover")) {
                        // get videoLiveCover start and end frame time stamp from json
                        String videoLiveCoverString = jsonResult.getString("videoLiveCover");
                        AestheticVideoLiveCover videoLiveCover = gson.fromJson(videoLiveCoverString,
                            AestheticVideoLiveCover.class);
                        if (videoLiveCover != null) {
                            Pair<Long, Long> pairFrameTimeStamp = new Pair<Long, Long>(
                                videoLiveCover.getStartFrameTimeStamp(), videoLiveCover.getEndFrameTimeStamp());
                            asyncAeResult.setVideoLiveCover(pairFrameTimeStamp);
                        }
                    }
                    if (jsonResult.has("videoSummerization")) {
                        // get videoSummerization from json
                        String videoSummerizationsString = jsonResult.getString("videoSummerization");
                        AestheticVideoSummerization[] videoSummerization = gson.fromJson(videoSummerizationsString,
                            AestheticVideoSummerization[].class);
                        List<AestheticVideoSummerization> videoSummerizationList = Arrays.asList(videoSummerization);
                        asyncAeResult.setVideoSummerization(videoSummerizationList);
                    }
                } catch (JSONException e) {
                    CVLog.e(TAG, "get json string error: " + e.getMessage());
                }
                if (isAsync) {
                    callback.onResult(asyncAeResult);
                } else {
                    lock.lock();
                    try {
                        resultCode[0] = 0;
                        condition.signalAll();
                    } finally {
                        lock.unlock();
                    }
                }
            }

            @Override
            public void onError(int error) throws RemoteException {
                HiAILog.d(TAG, "getCover: onError");
                if (isAsync) {
                    callback.onError(error);
                } else {
                    // Stores the error code and releases the synchronous getCover waiter, which
                    // returns it.
                    lock.lock();
                    try {
                        // The stored code is what getCover returns in synchronous mode, since any
                        // non-zero value is passed straight back to the caller.
                        resultCode[0] = error;
                        condition.signalAll();
                    } finally {
                        lock.unlock();
                    }
                }
            }

            @Override
            public void onInfo(Bundle data) throws RemoteException {
                // Informational messages are only logged; they do not change the result code or
                // release a waiting getCover.
                HiAILog.d(TAG, "onError");
            }
        };
        return icvCallback;
    }
}
