/*
 * Runs text recognition on bitmaps through two service routes, and adds text tracking.
 * detect(Frame, IVisionCallback) is the older entry point that returns JSON. It checks the frame
 * size against the engine type, then either calls the service directly with a serialized
 * TextConfiguration or hands off to detectV2 when the plugin flag is set. detect(VisionImage,
 * Text, VisionCallback) passes a parameter Bundle to getAsyncResult, and falls back to detectV1
 * when the plugin flag is off. It then either waits for the callback with a 5000 ms timeout or
 * returns 700 and leaves delivery to the callback. detectV1 and detectV2 adapt each route to the
 * other's result shape, convertResult turns the "common_text" JSON field back into a Text, and
 * track() goes through a lazily created OcrAndTracker.
 */
package com.huawei.hiai.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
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
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.config.TextConfiguration;
import com.huawei.hiai.vision.visionkit.text.config.VisionTextConfiguration;
import com.huawei.hiai.vision.visionkit.text.tracking.TextTrackingParam;
import com.huawei.hiai.vision.visionkit.text.tracking.TrackingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the methods to recognize text.
 */
public class TextDetector extends VisionBase {
    private static final String TAG = "TextDetector";

    /**
     * Width limit shared by engine types 196609 and 196610 in checkFrame, and by detect type
     * 196609 in checkImage.
     */
    private static final int DETECT_SCREEN_SHOT_MAXW = 2200;  /*TextDeatecor supported width*/
    /**
     * Height limit for type 196609 in both checkFrame and checkImage; a 1080 x 15210 bitmap
     * passes, while 1080 x 15211 does not.
     */
    private static final int DETECT_SCREEN_SHOT_MAXH = 15210; /*TextDeatecor supported heigh*/
    /**
     * Height limit applied only for engine type 196610 in checkFrame, so that type accepts at most
     * 2200 x 2560.
     */
    private static final int DETECT_SCREEN_SHOT_MAX_GENERAL_H = 2560;

    /**
     * This parameter defines the time out value of the recognition interface.
     */
    private static final int MAX_DETECT_TIME = 5000;

    /**
     * Settings read by the older path: checkFrame, getEngineType and detect(Frame, ...) query or
     * serialize it. Each setter below rebuilds whichever of these two fields it was not given, so
     * the two stay in step.
     */
    private TextConfiguration mTextConfiguration;
    /**
     * Settings read by the plugin path: detect(VisionImage, ...), track, checkImage, getAPIID and
     * getConfiguration.
     */
    private VisionTextConfiguration mVisionConfiguration;

    // 文字识别与跟踪
    private OcrAndTracker mOcrAndTracker = null;

    /**
     * Constructor.
     *
     * @param context application context
     */
    public TextDetector(Context context) {
        super(context);
        // With no configuration given, both fields start from defaults.
        mVisionConfiguration = new VisionTextConfiguration.Builder().build();
        mTextConfiguration = new TextConfiguration();
    }

    /**
     * Constructor.
     *
     * @param context application context
     * @param visionConfiguration to provide information about the detection function
     */
    public TextDetector(Context context, VisionTextConfiguration visionConfiguration) {
        super(context);
        // The given configuration is stored as is, while mTextConfiguration stays a fresh default
        // rather than being derived from it; setVisionConfiguration is the call that converts one
        // into the other.
        mVisionConfiguration = visionConfiguration;
        mTextConfiguration = new TextConfiguration();
    }

    @Override
    public int checkFrame(Frame frame) {
        // The base check runs first. Only its 201 result stops here; any other code carries on and
        // is either replaced by the size checks below or returned unchanged.
        int returnCode = super.checkFrame(frame);
        if (returnCode == 201) {
            return returnCode;
        }

        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null) {
            HiAILog.e(TAG, "bitmap is null");
            return 201;
        }

        int bmW = bitmap.getWidth();
        int bmH = bitmap.getHeight();
        // Example for type 196610: a 1080 x 2400 bitmap gives 210, while 1080 x 3000 gives 200
        // because 3000 exceeds 2560. Types 196611 and 196612 have no limit; the bitmap size is
        // recorded in mTextConfiguration instead, which detect later serializes into the feature,
        // and the base code is returned.
        switch (mTextConfiguration.getEngineType()) {
            case 196609:
                if (bmW <= DETECT_SCREEN_SHOT_MAXW && bmH <= DETECT_SCREEN_SHOT_MAXH) {
                    returnCode = 210;
                } else {
                    HiAILog.e(TAG,
                            String.format("bmW(%d)>DETECT_SCREEN_SHOT_MAXW || bmH(%d)>DETECT_SCREEN_SHOT_MAXH", bmW, bmH));
                    returnCode = 200;
                }
                break;
            case 196610:
                if (bmW <= DETECT_SCREEN_SHOT_MAXW && bmH <= DETECT_SCREEN_SHOT_MAX_GENERAL_H) {
                    returnCode = 210;
                } else {
                    HiAILog.e(TAG,
                            String.format("bmW(%d)>DETECT_SCREEN_SHOT_MAXW || bmH(%d)>DETECT_SCREEN_SHOT_MAXH",
                                    bmW, bmH));
                    returnCode = 200;
                }
                break;
            case 196611:
            case 196612:
                mTextConfiguration.setOriImageWidth(bmW);
                mTextConfiguration.setOriImageHeight(bmH);
                break;
            default:
        }
        return returnCode;
    }

    @Override
    public int getEngineType() {
        // Reports the engine type of the older configuration, the value checkFrame switches on.
        return mTextConfiguration.getEngineType();
    }

    /**
     * Recognizes the text in the image.
     *
     * @param frame The frame of image data.
     * @param cb callback passed to the detection service
     * @return The JSONObject instance of the result.
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback cb) {
        HiAILog.d(TAG, "Text detect");
        // A null frame is answered with 201 before any size check runs.
        if (frame == null) {
            HiAILog.e(TAG, "Input frame is null");
            return assemblerResultCode(201);
        }

        Bitmap bitmap;
        // 210 selects the frame's original bitmap and 211 selects its target bitmap; every other
        // code ends the call as a JSON result code.
        int checkframeResult = checkFrame(frame);
        if (checkframeResult == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkframeResult == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(checkframeResult);
        }

        int bmW = bitmap.getWidth();
        int bmH = bitmap.getHeight();

        // Preparation comes before the plugin-flag and service checks below; any non-zero status
        // is recycled and returned as the JSON result code.
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        }

        // if use plugin service, go to detectV2
        if (sPluginServiceFlag) {
            // Hands the frame to the plugin route, which calls detect(VisionImage, ...) and
            // rewraps its Text as JSON under the same "common_text" key that convertResult reads.
            return detectV2(frame);
        } else if (service == null) {
            HiAILog.e(TAG, "srevice == null");
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(500);
        }

        try {
            Feature feature = new Feature();
            // The feature carries the engine type plus the whole TextConfiguration as JSON,
            // including any ROI and the original size stored by checkFrame.
            feature.addDetectType(mTextConfiguration.getEngineType());

            // 位图高宽可能小于roi框的高宽
            Rect roi = mTextConfiguration.getROI();
            if (roi != null) {
                // Only right and bottom are clamped, to the size of the bitmap actually sent. For
                // an 800 x 600 bitmap, a ROI ending at (1000, 700) becomes one ending at (800,
                // 600), and the clamped Rect is written back before serialization.
                roi.right = roi.right > bmW ? bmW : roi.right;
                roi.bottom = roi.bottom > bmH ? bmH : roi.bottom;
                mTextConfiguration.setROI(roi);
            }

            // convert params to feature and call detect
            feature.setParameters(getGson().toJson(mTextConfiguration));
            // A non-null AnnotateResult holds a JSON string, which is parsed and returned after
            // recycling. A null result, a remote failure or bad JSON all fall through to result
            // code 101.
            AnnotateResult annotateResult = service.visionDetectTexts(bitmap, feature, cb);
            if (annotateResult != null) {
                recyclerBitmap(frame, bitmap);
                return new JSONObject(annotateResult.getResult());
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error: " + e.getMessage());
        }
        recyclerBitmap(frame, bitmap);
        return assemblerResultCode(101);
    }

    /**
     * 提供通用的文字识别接口，使用中插服务提供功能
     *
     * @param image 输入图片数据
     * @param text 同步返回结果
     * @param visionCallBack 异步返回结果
     * @return 接口状态码
     */
    public int detect(VisionImage image, Text text, VisionCallback<Text> visionCallBack) {
        HiAILog.d(TAG, "detect text in plugin");

        // check parameters
        // 确保image有效，且(text || visionCallback)不为空
        if (image == null || (text == null && visionCallBack == null)) {
            return 201;
        }
        // Size is checked against mVisionConfiguration's detect type, not the engine type that
        // checkFrame uses.
        if (!checkImage(image)) {
            return 200;
        }
        // Without the plugin service, the request is served by detectV1 through the older Frame
        // and JSON path, and its codes are returned directly.
        if (!sPluginServiceFlag) {
            // 如果中插服务不可用，用技能服务的方式
            return detectV1(image, text, visionCallBack);
        }

        // prepare before detect
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }

        // 同步or异步模式
        boolean asyncMode = visionCallBack != null;

        // 预定义 result & lock & bitmap
        // -1 until the engine answers
        int[] functionResult = {-1};
        // functionResult is a one-element array so the callback thread can write the status the
        // waiting thread reads. The lock and condition belong to this call only, so concurrent
        // detects do not share them.
        Lock processLock = new ReentrantLock();
        Condition condition = processLock.newCondition();
        Text functionText = new Text();
        // The configuration's parameter bundle gets the original size and the input bitmap added.
        // With process mode 1 the bitmap sent is getTargetBitmap(image), otherwise it is the
        // caller's bitmap; origin_width and origin_height always describe the caller's bitmap.
        Bundle bundle = mVisionConfiguration.getParam();
        setWidthAndHeight(image, bundle);
        Bitmap bitmap;
        if (mVisionConfiguration.getProcessMode() == 1) {
            bitmap = getTargetBitmap(image);
        } else {
            bitmap = image.getBitmap();
        }
        bundle.putParcelable("bitmap_input", bitmap);
        HiAILog.d(TAG, "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
        // The callback writes into functionText and functionResult for sync callers, or forwards
        // straight to visionCallBack for async ones. If getAsyncResult returns false, the call
        // yields 101 and no callback is awaited.
        IHiAIVisionCallback cb = getVisionCallback(functionText, visionCallBack, processLock, condition, functionResult);
        if (!getAsyncResult(bundle, mVisionConfiguration.getProcessMode(),cb)) {
            return 101;
        }

        // 同步模式，需要结合lock和cb判断返回数据
        if (!asyncMode) {
            processLock.lock();
            try {
                // Wait up to MAX_DETECT_TIME (5000 ms) for the service callback, which runs on
                // another thread. The callback signals while holding processLock, so the lock must
                // be held around the await. A wake-up with no answer waits again; a timeout
                // returns 102.
                while (functionResult[0] == -1) {
                    if (!condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                        return 102;
                    }
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                processLock.unlock();
            }
            // A non-zero code stored by onError is returned as is; text is filled only when the
            // engine answered with a result.
            if (functionResult[0] != 0) {
                return functionResult[0];
            }
            text.setText(functionText);
            return 0;
        }
        // In async mode the call returns 700 right after submission, and the outcome arrives later
        // through visionCallBack.
        return 700;
    }

    /**
     * 提供通用的文字识别接口跟踪接口，使用中插服务提供功能
     *
     * @param image 输入图片数据
     * @param text 同步返回结果
     * @param visionCallBack 异步返回结果
     * @return 接口状态码
     */
    public int track(VisionImage image, TrackingResult text, VisionCallback<TrackingResult> visionCallBack) {
        HiAILog.d(TAG, "detect text in plugin, V2");

        // check parameters
        // 确保image有效，且(text || visionCallback)不为空
        if (image == null || image.getBitmap()==null || (text == null && visionCallBack == null)) {
            return 201;
        }

        // prepare before detect
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't prepare text detect engine, try restart app, status " + status);
            return status;
        }
        // Tracking needs both the detect engine and the OcrAndTracker prepared; either failure
        // returns its status.
        status = prepareTracking();
        if (status != 0) {
            HiAILog.e(TAG, "Can't prepare tracking, try restart app, status " + status);
            return status;
        }

        // 同步or异步模式
        boolean asyncMode = visionCallBack != null;

        // 预定义 参数
        TextTrackingParam param = new TextTrackingParam();
        // The force-OCR and release flags are copied from mVisionConfiguration on every call, so a
        // configuration change takes effect on the next track.
        param.setIsForceOcr(mVisionConfiguration.getTrackingForceOCRFlag());
        param.setTrackingRelease(mVisionConfiguration.getTrackingRelease());

        // 结果存储结构
        TrackingResult functionText = new TrackingResult();

        // 调用mOcrAndTracker进行处理
        int resultCode = mOcrAndTracker.trackText(image, functionText, param, null);

        // 同步模式，直接返回结果
        if (!asyncMode) {
            // Sync mode copies the result into the caller's TrackingResult only on code 0 and
            // returns the code either way.
            if(resultCode == 0) {
                text.setTrackingResult(functionText);
            }
            return resultCode;
        }

        // trackText was called without a callback, so async mode delivers the result or error to
        // visionCallBack before this method returns, then answers 700 whatever the outcome.
        if(resultCode == 0) {
            visionCallBack.onResult(functionText);
        } else {
            visionCallBack.onError(resultCode);
        }
        // 异步模式，返回异步状态码
        return 700;
    }

    /**
     * Converts the information in JSONObject format into Text format.
     *
     * @param object information in JSONObject format
     * @return information in Text format
     */
    public Text convertResult(JSONObject object) {
        // Expects the JSON shape produced by the service in detect(Frame, ...) and by detectV2: a
        // "common_text" field whose string value is a serialized Text. A missing object, a missing
        // field or a read error all give null.
        if (object == null) {
            HiAILog.e(TAG, "JSONObject is null");
            return null;
        }

        if (!object.has("common_text")) {
            HiAILog.e(TAG, "convertResult no common text result ");
            return null;
        }

        Gson gson = getGson();
        String jsonString;
        try {
            jsonString = object.getString("common_text");
            if (jsonString != null) {
                // The anonymous TypeToken subclass supplies the Text type to Gson.
                return gson.fromJson(jsonString, new TypeToken<Text>() {}.getType());
            }
            HiAILog.d(TAG, "There is no text in the object(result)");
        } catch (JSONException e) {
            HiAILog.e(TAG, "get json string error");
        }
        return null;
    }

    /**
     * set TextConfiguration to this class.
     *
     * @param textConfiguration created from TextConfigration.Builder()
     */
    public void setTextConfiguration(TextConfiguration textConfiguration) {
        // A null argument leaves both configurations unchanged.
        if (textConfiguration == null) {
            HiAILog.e(TAG, "setTextConfiguration textConfiguration == null");
            return;
        }
        // The new object replaces mTextConfiguration, and a VisionTextConfiguration is derived
        // from it so plugin calls see the same settings.
        mTextConfiguration = textConfiguration;

        // 将旧接口的配置信息转换到新接口中
        mVisionConfiguration = VisionTextConfiguration.fromTextConfiguration(textConfiguration);
    }

    /**
     * 设置VisionTextConfiguration到系统中，整个配置的方式。
     *
     * @param textVisionConfiguration 构建于 VisionTextConfiguration.Builder()
     */
    public void setVisionConfiguration(VisionTextConfiguration textVisionConfiguration) {
        // Mirror of setTextConfiguration: the given object drives the plugin path, and a
        // TextConfiguration is derived from it for the older path.
        mVisionConfiguration = textVisionConfiguration;

        // 旧接口的适配
        mTextConfiguration = VisionTextConfiguration.toTextConfiguration(textVisionConfiguration);
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // A single request, keyed by the API id for the current detect type.
        PluginRequest request = new PluginRequest(getAPIID());
        List<PluginRequest> requests = new ArrayList<>(1);
        requests.add(request);
        return requests;
    }

    @Override
    protected int getAPIID() {
        // Maps mVisionConfiguration's detect type to a plugin API id. 196609 gives 659457; every
        // other value, including 196611 and 196612, gives 659468.
        switch (mVisionConfiguration.getDetectType()) {
            case 196609:
                return 659457;
            case 196611:
            case 196612:
                return 659468;
            default:
                return 659468;
        }
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    // 准备跟踪
    private int prepareTracking() {
        // The tracker is created once and reused, while prepare runs on every call, so each
        // track() prepares it again.
        if(mOcrAndTracker==null){
            mOcrAndTracker = new OcrAndTracker(getContext(),this,true);
        }
        return mOcrAndTracker.prepare();
    }

    @Override
    public int release() {
        // The tracker is released before super.release(). The field keeps the object, so a later
        // prepareTracking reuses and prepares that same instance.
        if (mOcrAndTracker != null) {
            HiAILog.d(TAG, "releasing ocr tracker");
            mOcrAndTracker.release(null,null,null);
        }
        return super.release();
    }

    // check if image is valid for detection
    private boolean checkImage(VisionImage image) {
        // Returns false for a missing image, bitmap or configuration. Only detect type 196609 has
        // a size limit, 2200 x 15210; every other type accepts any size.
        if(image==null || image.getBitmap()==null || mVisionConfiguration==null) return false;
        int bmH = image.getBitmap().getHeight();
        int bmW = image.getBitmap().getWidth();

        switch (mVisionConfiguration.getDetectType()) {
            case 196609:
                return (bmW <= DETECT_SCREEN_SHOT_MAXW && bmH <= DETECT_SCREEN_SHOT_MAXH);
            default:
        }
        return true;
    }

    // set result for asynchronous and synchronous detecting
    private IHiAIVisionCallback getVisionCallback(
            Text text,
            VisionCallback<Text> visionCallBack,
            Lock processLock,
            Condition condition,
            int[] result) {
        // 同步or异步模式
        boolean asyncMode = visionCallBack != null;
        // The returned stub is the only writer of the result array. Both methods signal all
        // waiters so that the loop in detect re-checks the status, and in async mode the lock is
        // never taken.
        IHiAIVisionCallback cb = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "onResult");
                // A result sets the status to 0 in sync mode, under the lock after the text is set.
                // onError stores its code only in sync mode; in async mode the code goes straight
                // to visionCallBack.
                text.setText(Text.fromBundle(bundle));
                if (asyncMode) {
                    visionCallBack.onResult(text);
                } else {
                    processLock.lock();
                    try {
                        result[0] = 0;
                        condition.signalAll();
                    } finally {
                        processLock.unlock();
                    }
                }
            }

            @Override
            public void onError(int resultCode) throws RemoteException {
                HiAILog.d(TAG, "onError");
                if (asyncMode) {
                    visionCallBack.onError(resultCode);
                } else {
                    result[0] = resultCode;
                    processLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        processLock.unlock();
                    }
                }
            }

            // Info messages are ignored.
            @Override
            public void onInfo(Bundle bundle) throws RemoteException {}
        };
        return cb;
    }

    /**
     * Same pattern as getVisionCallback, but for TrackingResult; here onResult writes status 0
     * before storing the result and before taking the lock.
     */
    private IHiAIVisionCallback getTrackingCallback(
            TrackingResult track,
            VisionCallback<TrackingResult> visionCallBack,
            Lock processLock,
            Condition condition,
            int[] result) {
        // 同步or异步模式
        boolean asyncMode = visionCallBack != null;
        IHiAIVisionCallback cb = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "onResult");
                result[0] = 0;
                track.setTrackingResult(TrackingResult.fromBundle(bundle));
                if (asyncMode) {
                    visionCallBack.onResult(track);
                } else {
                    processLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        processLock.unlock();
                    }
                }
            }

            @Override
            public void onError(int resultCode) throws RemoteException {
                HiAILog.d(TAG, "onError");
                if (asyncMode) {
                    visionCallBack.onError(resultCode);
                } else {
                    result[0] = resultCode;
                    processLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        processLock.unlock();
                    }
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {}
        };
        return cb;
    }

    // 调用技能服务接口实现
    private int detectV1(VisionImage image, Text text, VisionCallback<Text> visionCallback) {
        // Wraps the caller's bitmap in a Frame and runs the older JSON path with no service
        // callback; getResultCode reads the status from that JSON.
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        JSONObject resultJO = detect(frame, null);
        int resultCode = getResultCode(resultJO);
        if (resultCode != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + resultCode);
            // On failure, the async callback (if present) gets the code, and the same code is
            // returned.
            if (visionCallback != null) {
                visionCallback.onError(resultCode);
            }
            return resultCode;
        }

        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        // Sync callers get the converted Text copied into text. Async callers get it through
        // onResult, and 0 is returned rather than the 700 of the plugin route.
        if (visionCallback == null) {
            text.setText(convertResult(resultJO));
            return resultCode;
        }
        visionCallback.onResult(convertResult(resultJO));
        return 0;
    }

    // 调用中插服务接口实现
    private JSONObject detectV2(Frame frame) {
        // Runs the plugin route synchronously by passing a fresh Text and no callback. It then
        // rebuilds the JSON shape the older API returns: resultCode 0 plus the Text serialized
        // under "common_text".
        VisionImage image = VisionImage.fromBitmap(frame.getBitmap());
        Text text = new Text();
        int resultCode = detect(image, text, null);
        // Non-zero codes, including a 102 timeout, come back as a JSON result code.
        if (resultCode != 0) {
            return assemblerResultCode(resultCode);
        }

        // convert Text to JSONObject
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", 0);
            result.put("common_text", GsonUtil.getGson().toJson(text));
        } catch (JSONException e) {
            HiAILog.e(TAG, "detectV2 interface convert result to json object error");
            return assemblerResultCode(resultCode);
        }

        return result;
    }

    private void setWidthAndHeight(VisionImage image, Bundle param) {
        // Without a bitmap, both sizes are recorded as 0; detect has already rejected that case
        // through checkImage.
        if (image == null || image.getBitmap() == null) {
            param.putInt("origin_width", 0);
            param.putInt("origin_height", 0);
            return;
        }
        param.putInt("origin_width", image.getBitmap().getWidth());
        param.putInt("origin_height", image.getBitmap().getHeight());
    }
}
