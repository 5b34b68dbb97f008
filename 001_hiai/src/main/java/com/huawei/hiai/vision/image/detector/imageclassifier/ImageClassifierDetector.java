package com.huawei.hiai.vision.image.detector.imageclassifier;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.Reflect;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * ImageClassifier Detector
 *
 */
public class ImageClassifierDetector extends VisionBase {
    private static final String TAG = "ImageClassifier_Detector";

    private static final String KEY_SOFTMAX_RESULT = "softmax_result";

    private static final int QUEUE_CAPACITY = 100;

    /**
     * Holds the callers' connection callbacks between initImageClassifier() and the service
     * connecting. At most 100 can wait; add() throws once the queue is full.
     */
    private static final ArrayBlockingQueue<ConnectionCallback> OUTSIDE_CONNECT_CALLBACK_QUEUE =
        new ArrayBlockingQueue<>(QUEUE_CAPACITY);

    private static final Object AVAILABILITY_LOCK = new Object();

    private static final Object PREPARE_LOCK = new Object();

    private static final Object RELEASE_LOCK = new Object();

    /**
     * Static, so one reflect object is shared by every detector instance; it is created once and
     * cleared only when release() reports that all models are gone.
     */
    private static Reflect mImageClassifierReflect = null;


    private Uri mModelUri;


    private final Bundle mModelBundle = new Bundle();

    private Context mContext;

    private ImageClassifierConfiguration mVisionConfiguration;

    private boolean isDetectorPrepared = false;

    private ClassLoader remoteClassLoader;

    /**
     * Constructor of <code>ImageClassifierDetector</code>
     *
     * @param modelUri imageclassifier model
     * @param context the context of the activity
     */
    public ImageClassifierDetector(Context context, Uri modelUri) {
        super(context);
        mContext = context;
        this.mModelUri = modelUri;
        mVisionConfiguration = new ImageClassifierConfiguration.Builder().build();
    }

    /**
     * Constructor of <code>ImageClassifierDetector</code>
     *
     * @param modelUri model file uri
     * @param context the context of the activity
     * @param imageclassifierConfiguration image classier configuration
     */
    public ImageClassifierDetector(Context context, Uri modelUri,
                                   ImageClassifierConfiguration imageclassifierConfiguration) {
        super(context);
        mContext = context;
        this.mModelUri = modelUri;
        if (imageclassifierConfiguration == null) {
            mVisionConfiguration = new ImageClassifierConfiguration.Builder().build();
        } else {
            this.mVisionConfiguration = imageclassifierConfiguration;
        }

    }

    /**
     * This method is used to init <code>ImageClassifierDetector</code>
     *
     * @param context The context of the activity
     * @param outsideConnectionCallback if the service connect, this method will notify user
     * @return if call <code>bindservice</code> success, return true
     */
    public static synchronized boolean initImageClassifier(Context context,
                                                           final ConnectionCallback outsideConnectionCallback) {
        // Android 10 (API 29) is the minimum; on older systems the caller gets an immediate
        // disconnect and nothing is queued.
        if (getCurrentMobileSdkVersion() <= 28) {
            CVLog.e(TAG, "only support android sdk 29 or higher, current is " + getCurrentMobileSdkVersion());
            if (outsideConnectionCallback != null) {
                outsideConnectionCallback.onServiceDisconnect();
            }
            return false;
        }
        if (outsideConnectionCallback != null) {
            OUTSIDE_CONNECT_CALLBACK_QUEUE.add(outsideConnectionCallback);
        }
        return VisionBase.init(context, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
                CVLog.d(TAG, "Detector onServiceConnect ok");
                // Drains the queue, so each callback gets exactly one connect and is not notified
                // again by a later one.
                while (!OUTSIDE_CONNECT_CALLBACK_QUEUE.isEmpty()){
                    OUTSIDE_CONNECT_CALLBACK_QUEUE.poll().onServiceConnect();
                }
            }

            @Override
            public void onServiceDisconnect() {
                CVLog.d(TAG, "Detector onServiceDisconnect ok");
                // Drains the queue, so each callback gets exactly one disconnect and is never
                // notified again.
                while (!OUTSIDE_CONNECT_CALLBACK_QUEUE.isEmpty()){
                    //remove the top element
                    OUTSIDE_CONNECT_CALLBACK_QUEUE.poll().onServiceDisconnect();
                }
            }
        });
    }

    /**
     * Set <code>ImageClassifierConfiguration</code>.
     * <p>
     * A null configuration falls back to the default one.
     *
     * @param imagclassifierConfiguration ImageClassifierConfiguration
     *
     */
    public void setConfiguration(ImageClassifierConfiguration imagclassifierConfiguration) {
        if (imagclassifierConfiguration != null) {
            this.mVisionConfiguration = imagclassifierConfiguration;
        } else {
            this.mVisionConfiguration = new ImageClassifierConfiguration.Builder().build();
        }
    }

    /**
     * get current ImageClassifier Detector whether or not available
     *
     * @return if image classifier is available return 0, otherwise an error code
     */
    @Override
    public int getAvailability() {
        // Order matters: base availability, then base prepare (which sets mEngine), then the
        // reflect object, then model parsing. Each step relies on the one before it.
        synchronized (AVAILABILITY_LOCK) {
            if (getCurrentMobileSdkVersion() <= 28) {
                //OS is lower than Android Q,Can't use classifier
                return -2;
            }
            long start = System.currentTimeMillis();
            // The older engine has no classifier, and the base availability would call prepare()
            // back there, so it is asked only on the plugin engine.
            int availableRet = sPluginServiceFlag ? super.getAvailability() : -1;
            printTimeSpan("getAvailability-getAvailability_in_VisionBase", start);
            if (availableRet != 0) {
                return availableRet;
            }
            long start1 = System.currentTimeMillis();
            int retPrepare = super.prepare();
            printTimeSpan("prepare-superPrepare", start1);
            if (retPrepare != 0) {
                return retPrepare;
            }

            if (!isOkCreateReflect()) {
                CVLog.e(TAG, "init reflect failed");
                return -1;
            }

            long start2 = System.currentTimeMillis();
            // 600 marks a parse failure, which is kept apart from -1 used for reflect and engine
            // failures.
            if (!isOkParseModel()) {
                CVLog.e(TAG, "parse model failed");
                return 600;
            }
            printTimeSpan("getAvailability-parseModelInreflect_all", start2);

            if (mImageClassifierReflect == null) {
                return -1;
            }
            try {
                long start3 = System.currentTimeMillis();
                // The remote availability check is keyed by model version, so a parsed bundle
                // without a version cannot be checked.
                if (mModelBundle.getString("version") == null) {
                    CVLog.e(TAG, "model version is null!");
                    return 101;
                }
                int ret = (int) mImageClassifierReflect
                        .call("getAvailability", new Class[] { String.class })
                        .invoke(new Object[] { mModelBundle
                                .getString("version") });
                printTimeSpan("getAvailability-isAvailable_in_reflect", start3);
                return ret;
            } catch (ReflectiveOperationException e) {

                CVLog.e(TAG, "imageclassifier ability is not available, exception: "
                        + Log.getStackTraceString(e));
            }
            return -1;
        }


    }

    /**
     * create the reflect object of the remote image classifier and init it
     *
     * @return create reflect success return true, otherwise return false
     */
    private boolean isOkCreateReflect() {
        try {
            // Once the shared reflect object exists it is reused, and init is not called again for
            // this context or configuration.
            if (mImageClassifierReflect != null) {
                return true;
            }

            if (remoteClassLoader == null) {
                long start = System.currentTimeMillis();
                remoteClassLoader = getRemoteClassLoader(getAPIID());
                printTimeSpan("isOkCreateReflect-get_remoteLoader", start);
            }
            if (super.mEngine == null) {
                CVLog.e(TAG, "prepare failed");
                return false;
            }
            // The engine returns, under the same key, the class path of the remote classifier,
            // which is loaded through the remote class loader.
            Bundle inputdata = new Bundle();
            inputdata.putString("OP_TYPE", "get_reflect_package_path");
            Bundle outputData = super.mEngine.process(inputdata);
            if (outputData == null) {
                CVLog.e(TAG, "get reflect package path failed");
                return false;
            }
            mImageClassifierReflect = Reflect.Builder
                    .on(outputData.getString("get_reflect_package_path"), remoteClassLoader).create();
            if (mImageClassifierReflect != null) {
                CVLog.d(TAG, "mVisionConfiguration.getParam().getString(BundleKey.CLIENT_VERSION): "
                        + mVisionConfiguration.getParam().getString("client_version"));
                Context remoteContext = getRemoteContext(getAPIID());
                if (remoteContext == null) {
                    CVLog.e(TAG, "remote context is null");
                    return false;
                }
                // The remote init gets both the caller's context and the remote package context,
                // plus the client version from the configuration.
                return (boolean) mImageClassifierReflect
                        .call("init", new Class[] { Context.class, Context.class, String.class })
                        .invoke(new Object[] { mContext, remoteContext,
                                mVisionConfiguration.getParam().getString("client_version") });
            }

        } catch (ReflectiveOperationException e) {
            CVLog.e(TAG, "can not access imageclassifer, please update hiaiengine apk, exception: "
                    + Log.getStackTraceString(e));
        } catch (RemoteException e) {
            CVLog.e(TAG, "get reflect pa" + Log.getStackTraceString(e));
        }
        CVLog.e(TAG, "create reflect failed");
        return false;
    }

    /**
     * parse the model into the model bundle, unless already parsed
     *
     * @return parse model success return true, otherwise return false
     */
    private boolean isOkParseModel() {
        // A non-empty bundle counts as parsed, so the model URI is read only once per detector;
        // setting a new URI afterwards has no effect.
        if (!mModelBundle.isEmpty()) {
            return true;
        }

        if (mImageClassifierReflect == null) {
            return false;
        }

        try {
            return (boolean) mImageClassifierReflect
                    .call("parseModel", new Class[] { Uri.class, Bundle.class })
                    .invoke(new Object[] { mModelUri, mModelBundle });
        } catch (ReflectiveOperationException e) {
            CVLog.e(TAG, "parse model failed, exception: " + Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * prepare imageclassifier detector
     * <p>
     * prepare detector environment based on ImageClassifierConfiguration
     *
     * @return prepare success return 0, otherwise an error code
     */
    @Override
    public int prepare() {
        // Prepare runs getAvailability() under its own lock. It returns 0 at once while the
        // detector stays prepared, until release() clears the flag.
        synchronized (PREPARE_LOCK) {
            if (isDetectorPrepared) {
                return 0;
            }

            long start = System.currentTimeMillis();
            int ret = getAvailability();
            printTimeSpan("prepare-isAvailable_all", start);
            if (ret != 0) {
                CVLog.e(TAG, "getAvailability failed");
                return ret;
            }


            if (mImageClassifierReflect == null) {
                return -1;
            }

            try {
                long start2 = System.currentTimeMillis();
                // The remote prepare needs the version, the model buffer and its verify info;
                // label_count falls back to 0 when absent.
                if (mModelBundle == null || mModelBundle
                        .getString("version").isEmpty()
                        || mModelBundle
                        .getByteArray("sub_model_buffer") == null
                        || mModelBundle
                        .getString("sub_model_verify_info")
                        .isEmpty()) {
                    CVLog.e(TAG, "model bundle is null!");
                    return 101;
                }

                ret = (int) mImageClassifierReflect.call("prepare",
                        new Class[] { IInterface.class, String.class, byte[].class, String.class, int.class }).invoke(
                        new Object[] { super.mEngine,
                                mModelBundle.getString("version"),
                                mModelBundle.getByteArray("sub_model_buffer"),
                                mModelBundle.getString("sub_model_verify_info"),
                                mModelBundle.getInt("label_count") });

                printTimeSpan("prepare-prepareInreflect_all", start2);

                // Only a 0 result marks the detector prepared, so any other code lets a later call
                // retry.
                if (ret == 0) {
                    isDetectorPrepared = true;
                }
                return ret;
            } catch (ReflectiveOperationException e) {
                CVLog.e(TAG, "prepare detector failed, exception: " + Log.getStackTraceString(e));
                return -1;
            }
        }
    }

    private static int getCurrentMobileSdkVersion(){
        return Build.VERSION.SDK_INT;
    }

    /**
     * Runs the model on the image.
     * <p>
     * If <code>predictionArrayList</code> is not null, the results are added to it;
     * otherwise they are delivered through cb.onResult(); the asynchronous detect passes any
     * other code to cb.onError().
     *
     * @param visionImage image to be detected
     * @param predictionArrayList the output of the visionImage
     * @param cb callback to get the output of the visionImage
     * @return if this invoke is successful, return 0, otherwise an error code
     */
    private int detect(VisionImage visionImage,
                       ArrayList<Prediction> predictionArrayList, VisionCallback<ArrayList<Prediction>> cb) {
        // The asynchronous detect passes any code other than 0 to cb.onError(), so asynchronous
        // callers hear of this failure too.
        if (!isDetectorPrepared) {
            CVLog.e(TAG, "imageclassifier detector not prepared, please init first, then prepare");
            return 101;
        }

        if (mImageClassifierReflect == null) {
            return -1;
        }

        Bundle outputBundle = new Bundle();
        try {
            if (mModelBundle.getString("version")== null||
                mModelBundle.getString("sub_model_verify_info")== null){
                CVLog.e(TAG, "model bundle is null!");
                return 101;
            }
            int ret = (int) mImageClassifierReflect.call("run",
                    new Class[] { Object.class, String.class, String.class, Bundle.class, Object.class })
                    .invoke(new Object[] { visionImage, mModelBundle.getString("version"),
                            mModelBundle.getString("sub_model_verify_info"), outputBundle, cb });
            // A non-null list selects synchronous mode; otherwise results and errors go to cb.
            boolean isSynch = (predictionArrayList != null);
            if (ret == 0) {
                // Labels come from the parsed model and scores from the run; both must exist
                // before they are paired by index.
                if (mModelBundle.getStringArray("labels")== null||outputBundle.getFloatArray(KEY_SOFTMAX_RESULT) == null){
                    CVLog.e(TAG, "model output bundle is null!");
                    return 101;
                }
                ArrayList<Prediction> sortedList = this
                        .sortSoftmaxAndMapToLabels(outputBundle.getFloatArray(KEY_SOFTMAX_RESULT),
                                mModelBundle.getStringArray("labels"));
                if (isSynch) {
                    predictionArrayList.addAll(sortedList);
                } else {
                    cb.onResult(sortedList);
                }
            }
            return ret;
        } catch (ReflectiveOperationException e) {
            CVLog.e(TAG, "detect image meet unkown exception: " + Log.getStackTraceString(e));
            return -1;
        }
    }

    /**
     * Asynchronous method
     * <p>
     * <code>cb</code> The callback function is used to get the results of the asynchronous model.
     * If the model runs successfully, the result can be obtained in cb.onResult()
     * If the model fails to run, the error code can be obtained in cb.onError();
     *
     * @param visionImage image to be detected
     * @param cb callback to get the output of the visionImage
     * @return 700 when the task is submitted, 200 if cb is null
     */
    public int detect(final VisionImage visionImage,
                      final VisionCallback<ArrayList<Prediction>> cb) {
        if (cb == null) {
            return 200;
        }
        // Each asynchronous call gets its own single-thread executor, so calls run concurrently
        // with one another.
        ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.submit(new Runnable() {
            @Override
            public void run() {
                int ret = ImageClassifierDetector.this.detect(visionImage, null, cb);
                if (ret != 0) {
                    cb.onError(ret);
                }
            }
        });
        //Asynchronous task returns the in-progress code directly
        return 700;
    }

    /**
     * Synchronous method
     * <p>
     * Get the output of the visionImage
     *
     * @param visionImage image to be detected
     * @param predictionArrayList the detect list
     * @return if this invoke is successful, return 0, otherwise an error code
     */
    public int detect(final VisionImage visionImage,
                      ArrayList<Prediction> predictionArrayList) {
        if (predictionArrayList == null) {
            return 200;
        }
        // The list is cleared first, so on success it holds exactly the predictions of this image.
        predictionArrayList.clear();
        return this.detect(visionImage, predictionArrayList, null);
    }

    /**
     * class to sort softmax and map to labels
     * @param softmax the softmax data
     * @param labelsArray the labelsArray
     * @return the predictions sorted by descending confidence, or null for missing input
     */
    private ArrayList<Prediction> sortSoftmaxAndMapToLabels(float[] softmax,
                                                            String[] labelsArray) {
        // The loop pairs each label with the score at the same index, e.g. labels {"a","b"} with
        // scores {0.2, 0.8} give a(0.2) and b(0.8), sorted to b, a.
        if (softmax == null || softmax.length == 0 || labelsArray == null || labelsArray.length == 0) {
            return null;
        }
        ArrayList<Prediction> resultList = new ArrayList<Prediction>(labelsArray.length);
        for (int i = 0; i < labelsArray.length; i++) {
            resultList.add(new Prediction(labelsArray[i], softmax[i]));
        }
        MyComparator mc = new MyComparator();
        //Collections.sort is stable, so equal confidences keep label order.
        Collections.sort(resultList,mc);
        return resultList;
    }

    private class MyComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Prediction p1 = (Prediction) o1;
            Prediction p2 = (Prediction) o2;
            // Reversed order sorts by descending confidence, so the most likely label comes first.
            if (p1.getConfidence() < p2.getConfidence())
                return 1;
            else if (p1.getConfidence() > p2.getConfidence())
                return -1;
            else
                return 0;
        }
    }

    /**
     * release imageclassifier detector
     * <p>
     * release the current model, and the engine once no model remains
     *
     * @return return 0 if release model or dector success, otherwise an error code
     */
    @Override
    public int release() {
        synchronized (RELEASE_LOCK) {
            // An unprepared detector has nothing to release, so 0 is returned.
            if(!isDetectorPrepared){
                return 0;
            }
            if (mImageClassifierReflect == null) {
                return -1;
            }
            try {
                // The remote release identifies the model by version and verify info, the same
                // pair used by run.
                if (mModelBundle.getString("version")== null||
                    mModelBundle.getString("sub_model_verify_info")== null){
                    CVLog.e(TAG, "model bundle is null!");
                    return 101;
                }

                int ret = (int) mImageClassifierReflect
                        .call("release", new Class[] { String.class, String.class })
                        .invoke(new Object[] { mModelBundle.getString("version"),
                                mModelBundle.getString("sub_model_verify_info") });
                // The prepared flag is cleared whatever the remote release returned, so a later
                // release() returns 0 at once and detect() needs a new prepare().
                isDetectorPrepared = false;
                // 100 from the remote release means no model remains loaded, so the shared reflect
                // object is dropped and the engine is released; a plain 0 keeps both for other
                // models.
                if (ret == 0 || ret == 100) {
                    CVLog.i(TAG, "current model released");

                    if (ret == 100) {
                        // Nulling the static reflect makes the next isOkCreateReflect() build and
                        // init it again from the engine's package path.
                        mImageClassifierReflect = null;
                        super.release();
                        CVLog.i(TAG, "all model released");
                    }
                    return 0;
                } else {
                    CVLog.e(TAG, "model release failed");
                    return ret;
                }
            } catch (ReflectiveOperationException e) {
                CVLog.e(TAG, "release failed, exception: " + Log.getStackTraceString(e));
                return -1;
            }
        }
    }

    @Override
    protected int getEngineType() {
        return 0;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        // Used both as the API id for the remote class loader and context and as the plugin
        // request id below.
        return 661505;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // The plugin request uses the same id as getAPIID().
        PluginRequest pluginRequest = new PluginRequest(661505);
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    /**
     * convert result to JSONArray format
     *
     * @param resultList List<Prediction>
     * @return JSONArray result
     */
    public JSONArray convertResult(List<Prediction> resultList) {
        // Null is returned when the Gson output cannot be parsed as a JSON array.
        JSONArray result;
        try {
            result = new JSONArray(GsonUtil.getGson().toJson(resultList));
        } catch (JSONException e) {
            result = null;
            CVLog.e(TAG, "error convert result to JSONArray: " + e.getMessage());
        }
        return result;
    }

    /**
     * Logs elapsed wall-clock milliseconds since beginTime, e.g. a start of 1000 and an end of
     * 1250 log "250ms".
     */
    private void printTimeSpan(String keyProcessName, long beginTime) {
        long endTime = System.currentTimeMillis();
        long costTime = endTime - beginTime;
        CVLog.d(TAG, keyProcessName + " timeSpan: " + costTime + "ms");
    }
}
