/*
 * Runs face attribute detection on a bitmap through one of two back ends, chosen by
 * sPluginServiceFlag. The Frame entry point returns JSON, and with the flag set it routes to
 * detectNew, which calls the VisionImage entry point and packs that list into JSON. The
 * VisionImage entry point returns an int code, and with the flag clear it routes to detectOld,
 * which calls the Frame entry point and unpacks its JSON into a list. Input checks return 210 to
 * let a call continue, and prepare must return 0 before any engine or service call. Synchronous
 * plugin calls block on a lock and condition until the engine callback fires or MAX_DETECT_TIME
 * passes.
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
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.FaceAttributeConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceAttributesInfo;
import com.huawei.hiai.vision.visionkit.face.FaceConfiguration;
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
 * 表情属性检测.
 */
public class FaceAttributesDetector extends VisionBase {
    private static final String TAG = "FaceAttributesDetector";

    private static final int MAX_SIZE = 12600000; ///1000*3500*3.6  BGR_888 for img size

    private static final int MIN_WIDTH = 64;

    private static final int MIN_HEIGHT = 64;

    /**
     * Built with defaults in the constructor. Its process mode picks the remote or the reflective
     * run in runDetect.
     */
    private FaceAttributeConfiguration mAttributeConfiguration;

    /**
     * Serialized with Gson as the feature parameters, on the Frame service path only. It stays
     * null until setFaceAttributeConfiguration is called.
     */
    private FaceConfiguration mFaceAttributeConfiguration;

    public FaceAttributesDetector(Context context) {
        super(context);
        mAttributeConfiguration = new FaceAttributeConfiguration.Builder().build();
    }

    @Override
    public int getEngineType() {
        return 131090;
    }

    /**
     * Returns 201 for a null image or one whose bitmap cannot be produced, 200 when either side is
     * below 64 pixels, and 210 otherwise. For example, a 100 by 50 image fails on height and
     * returns 200. For byte-backed images each getBitmap call decodes again, so this check can
     * decode up to three times.
     */
    private int checkVisionImage(VisionImage srcImage) {
        if (srcImage == null || srcImage.getBitmap() == null) {
            CVLog.e(TAG, "Input frame or bitmap is null");
            return 201;
        }

        int imgHeight = srcImage.getBitmap().getHeight();
        int imgWidth = srcImage.getBitmap().getWidth();

        if ((imgWidth < MIN_WIDTH) || (imgHeight < MIN_HEIGHT)) {
            return 200;
        }

        return 210;
    }

    /**
     * Picks the target bitmap when checkFrame returns 211 and the plain bitmap on 210. Any other
     * code is returned wrapped by assemblerResultCode. On the service path the chosen bitmap is
     * handed to recyclerBitmap on every exit.
     */
    public JSONObject detectFaceAttributes(Frame frame, IVisionCallback cb) {
        CVLog.d(TAG, "detectFaceAttributes");
        int result = checkFrame(frame);
        Bitmap bit = null;
        if (result == 211) {
            bit = frame.getTargetBitmap();
        } else if (result == 210) {
            bit = frame.getBitmap();
        } else {
            return assemblerResultCode(result);
        }
        // On failure the prepare status is returned and the bitmap is handed to recyclerBitmap
        // before any service call.
        int status = prepare();

        if (status != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame,bit);
            return assemblerResultCode(status);
        }

        // 如果插件模式，则走新处理
        if (sPluginServiceFlag) {
            // This branch returns without calling recyclerBitmap. detectNew rebuilds the image
            // from frame.getBitmap(), not from the target bitmap picked above.
            return detectNew(frame);
        }
        try {
            Feature feature = new Feature();
            // Uses the same detect type that getEngineType returns.
            feature.addDetectType(131090);
            feature.setParameters(getGson().toJson(mFaceAttributeConfiguration));
            // A null AnnotateResult or a null result string falls through to the shared failure
            // return of 101, as do remote and JSON parsing errors.
            AnnotateResult ret = service.visionDetectImage(bit, feature, cb);
            if (ret != null && ret.getResult() != null) {
                recyclerBitmap(frame, bit);
                return new JSONObject(ret.getResult());
            }
            CVLog.e(TAG, "detect error: result is null");
        } catch (RemoteException e) {
            CVLog.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            CVLog.e(TAG, "convert json error: " + e.getMessage());
        }
        recyclerBitmap(frame, bit);
        return assemblerResultCode(101);
    }

    /**
     * Needs the output list or the callback, and returns 201 when both are null. With a callback
     * it returns 700 at once, and the result or error goes to cb. Without one it waits for the
     * engine, copies the result into faceAttributesInfos and returns 0 or the engine's error code.
     */
    public int detectFaceAttributes(VisionImage image, List<FaceAttributesInfo> faceAttributesInfos,
            VisionCallback<List<FaceAttributesInfo>> cb) {
        CVLog.d(TAG, "doDetectFaceAttributes");
        if (faceAttributesInfos == null && cb == null) {
            return 201;
        }
        int checkCode = checkVisionImage(image);
        if (checkCode != 210) {
            return checkCode;
        }
        // Resolved before the mode switch, but only the plugin path below uses bit; detectOld
        // reads image.getBitmap() again.
        Bitmap bit = getTargetBitmap(image);

        // 如果为非插件模式，则走单独处理逻辑
        if (!sPluginServiceFlag) {
            return this.detectOld(image, faceAttributesInfos, cb);
        }

        // Started only after the input checks pass, so a rejected image never starts the engine.
        int status = prepare();

        if (status != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            recycleBitmap(bit);
            return status;
        }
        boolean isAsync = cb != null;
        // A new lock and condition are made for each call, so concurrent calls do not wake each
        // other.
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        List<FaceAttributesInfo> asyncResult = new ArrayList<>(0);
        // A one-element array lets the anonymous callback write the outcome while the variable
        // stays effectively final. The value -1 remains only if no callback arrives before the
        // wait ends, and it is then returned as the code.
        int[] code = {-1};

        // 设置异步回调侦听器
        IHiAIVisionCallback callback = getVisionCallback(cb, callbackLock, condition, asyncResult, code);

        // 调用run方法
        runDetect(bit, callback);

        // 支持同步调用
        if (!isAsync) {
            callbackLock.lock();
            try {
                // Whether the wait ended by a signal or by timeout shows only through code[0]: a
                // timeout leaves -1, which is returned below. An interrupt returns 102.
                condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
            } catch(InterruptedException e)  {
                CVLog.e(TAG, "time out for running");
                return 102;
            } finally {
                CVLog.d(TAG, "unlock in Sync mod");
                callbackLock.unlock();
            }
            if (code[0] != 0) {
                return code[0];
            }
            // Reached only after onResult set code[0] to 0, so asyncResult holds the parsed list.
            faceAttributesInfos.addAll(asyncResult);
            CVLog.d(TAG, "get result");
        } else {
            // Returns 700 right after runDetect. The callback may fire before or after this
            // return.
            return 700;
        }
        return 0;
    }

    /**
     * * 根据引擎加载的模式调用不同的run运行
     */
    private void runDetect(Bitmap bitmap, IHiAIVisionCallback callback) {
        // Process mode 1 sends the Bundle to mEngine through a remote call, and any other mode
        // invokes run(Bundle, Object) through mReflect. Failures in either branch are only logged,
        // so no callback fires and a synchronous caller waits out MAX_DETECT_TIME, then gets -1.
        Bundle input = new Bundle();
        input.putParcelable("bitmap_input", bitmap);
        if (mAttributeConfiguration.getProcessMode() == 1)  {
            CVLog.e(TAG, "out mode detect");
            try {
                mEngine.run(input, callback);
            } catch (RemoteException e) {
                CVLog.e(TAG, "out-built run error" + e.getMessage());
            }
        } else {
            // 内置模式使用反射原理执行run方法
            CVLog.d(TAG, "in mode detect");
            try {
                mReflect.call("run", new Class[] {Bundle.class,Object.class}).invoke(new Object[] {input,callback});
            } catch (ReflectiveOperationException e) {
                CVLog.e(TAG, "mix-built run error" + e.getMessage());
            }
        }
    }

    /**
     * Builds the callback shared with the thread that delivers the result. It writes asyncResult
     * and code before notifying cb or signalling under callbackLock, so the waiting thread sees
     * both writes after it reacquires the lock.
     */
    private IHiAIVisionCallback getVisionCallback(VisionCallback<List<FaceAttributesInfo>> cb, Lock callbackLock, Condition condition,
            List<FaceAttributesInfo> asyncResult, int[] code) {
        final boolean isAsync = cb != null;
        IHiAIVisionCallback callback = new IHiAIVisionCallback.Stub() {
            // Info messages are ignored; only onResult and onError end a detection.
            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
            }

            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                CVLog.d(TAG, "onResult");
                // The engine returns the list as a JSON string under fa_json. It is parsed with a
                // Gson TypeToken so the generic element type survives erasure.
                List<FaceAttributesInfo> result = GsonUtil.getGson().fromJson(bundle.getString("fa_json"),
                        new TypeToken<List<FaceAttributesInfo>>() {}.getType());
                asyncResult.addAll(result);
                code[0] = 0;
                if (isAsync) {
                    cb.onResult(asyncResult);
                } else {
                    CVLog.d(TAG, "lock onResult");
                    callbackLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        CVLog.d(TAG, "unlock onResult");
                        callbackLock.unlock();
                    }
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                CVLog.d(TAG, "onError");
                // The engine's code becomes the synchronous return value, and asyncResult stays
                // empty.
                code[0] = errorCode;
                if (isAsync) {
                    cb.onError(errorCode);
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
        return callback;
    }

    /**
     * 调用新接口
     *
     * @param frame Frame
     * @return JSONObject
     */
    private JSONObject detectNew(Frame frame) {
        // Passes a null callback, so the plugin call runs synchronously and fills ret. On success
        // the JSON holds resultCode 0, and when a face was found it also holds the first entry
        // under face_attributes and the whole list under face_emotion_attributes, both as JSON
        // strings. That is the layout convertResult and convertResultEx read back.
        List<FaceAttributesInfo> ret = new ArrayList<>(0);
        VisionImage image = VisionImage.fromBitmap(frame.getBitmap());
        int detectReturnCode = detectFaceAttributes(image, ret, null);
        if (detectReturnCode == 0) {
            JSONObject jsonObject = new JSONObject();
            Gson gson = getGson();
            try {
                jsonObject.put("resultCode", detectReturnCode);
                if (ret.size() > 0) {
                    jsonObject.put("face_attributes", gson.toJson(ret.get(0)));
                    jsonObject.put("face_emotion_attributes", gson.toJson(ret));
                }
                return jsonObject;
            } catch (JSONException e) {
                CVLog.e(TAG, "convert json error");
                return assemblerResultCode(101);
            }
        }
        return assemblerResultCode(detectReturnCode);
    }

    /**
     * 调用老接口
     *
     * @param image VisionImage
     * @param faceAttributesInfos List<FaceAttributesInfo>
     * @param cb VisionCallback
     * @return int
     */
    private int detectOld(VisionImage image, List<FaceAttributesInfo> faceAttributesInfos,
            VisionCallback<List<FaceAttributesInfo>> cb) {
        // Called only when sPluginServiceFlag is clear, so the Frame entry point takes its service
        // path here. A nonzero code from getResultCode goes to cb and is returned. On success the
        // converted list goes to the output list and to the callback, whichever is non-null.
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        JSONObject result = detectFaceAttributes(frame, null);
        int resultCode = getResultCode(result);
        if (resultCode != 0) {
            HiAILog.e(TAG,"detect from non-plugin interface failed. result: " + resultCode);
            if (cb != null) {
                cb.onError(resultCode);
            }
            return resultCode;
        }
        HiAILog.i(TAG,"detect from non-plugin interface successfully");

        List<FaceAttributesInfo> faceAttributesInfoResult = convertResultEx(result);
        if (faceAttributesInfos != null) {
            faceAttributesInfos.addAll(faceAttributesInfoResult);
        }
        if (cb != null) {
            cb.onResult(faceAttributesInfoResult);
        }
        return 0;
    }

    @Override
    protected int getPicelLimit() {
        // The pixel ceiling reported to the base class.
        return MAX_SIZE;
    }

    /**
     * 从JSONObject中获取图片中的表情属性
     *
     * @param result JSONObject
     * @return FaceAttributesInfo
     */
    public FaceAttributesInfo convertResult(JSONObject result) {
        // Parses the single-face string under face_attributes into one FaceAttributesInfo. Returns
        // null for a null object, a missing key or a JSON error.
        if (result == null) {
            CVLog.e(TAG, "convertResult object is null ");
            return null;
        }
        if (!result.has("face_attributes")) {
            CVLog.e(TAG, "convertResult no docdetect result ");
            return null;
        }
        Gson gson = getGson();
        try {
            String fa = result.getString("face_attributes");
            return gson.fromJson(fa, FaceAttributesInfo.class);
        } catch (JSONException e) {
            CVLog.e(TAG, "convertResult json error: " + e.getMessage());
        }
        return null;
    }

    /**
     * 从JSONObject中获取图片中的表情属性
     *
     * @param result JSONObject
     * @return List<FaceAttributesInfo>
     */
    public List<FaceAttributesInfo> convertResultEx(JSONObject result) {
        // Prefers the list under face_emotion_attributes. If only face_attributes is present, its
        // single parsed entry is wrapped in a one-element list, so such an object gives a list of
        // size 1. Neither key, or a parse failure, gives null.
        if (result == null) {
            CVLog.e(TAG, "convertResult object is null ");
            return null;
        }
        String fieldName = "face_emotion_attributes";
        if (result.has(fieldName)) {
            CVLog.d(TAG, "convertResult face emotion attribute result " + fieldName);
            Gson gson = getGson();
            try {
                String fa = result.getString(fieldName);
                return gson.fromJson(fa, new TypeToken<List<FaceAttributesInfo>>() {
                }.getType());
            } catch (JSONException e) {
                CVLog.e(TAG, "convertResult json error: " + e.getMessage());
            }
        } else {
            if (result.has("face_attributes")) {
                FaceAttributesInfo info = convertResult(result);
                if (info != null) {
                    List<FaceAttributesInfo> infos = new ArrayList<>(0);
                    infos.add(info);
                    return infos;
                }
            }
            CVLog.d(TAG, "convertResult no docdetect result " + fieldName);
        }
        return null;
    }

    @Override
    public int checkFrame(Frame frame) {
        // Any base code other than 210, such as 211, is passed back unchanged. Only a frame that
        // passed with 210 gets the 64 by 64 minimum applied to frame.getBitmap().
        int res = super.checkFrame(frame);
        if (res != 210) {
            return res;
        }
        if ((frame.getBitmap().getHeight() < MIN_HEIGHT) || (frame.getBitmap().getWidth() < MIN_WIDTH)) {
            CVLog.e(TAG, "check input: input image width or height < 64");
            return 200;
        }
        return 210;
    }

    public void setFaceAttributeConfiguration(FaceConfiguration configuration) {
        this.mFaceAttributeConfiguration = configuration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Requests a single plugin with the same id that getAPIID returns.
        PluginRequest pluginRequest = new PluginRequest(658453);
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    /**
     * 添加配置文件.
     *
     * @param attributesConfiguration 配置文件
     */
    public void setConfiguration(FaceAttributeConfiguration attributesConfiguration) {
        // The process mode is read on the next runDetect call, so a null value here would make
        // that call throw NullPointerException.
        this.mAttributeConfiguration = attributesConfiguration;
    }


    @Override
    public FaceAttributeConfiguration getConfiguration() {
        return mAttributeConfiguration;
    }

    @Override
    protected int getAPIID() {
        return 658453;
    }

    /**
     * Skips null and already recycled bitmaps. It is used only on the plugin path when prepare
     * fails.
     */
    private void recycleBitmap(Bitmap bit) {
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
        }
    }
}
