/*
 * Recognizes text in an image against a caller-supplied template through a plugin engine,
 * producing a TemplateText. detectTemplate validates the input and writes the template JSON and
 * image size into the vision configuration. It then prepares the engine and dispatches the bitmap
 * in the configuration's parameter bundle. The callback from getVisionCallback fills a shared
 * TemplateText and either forwards it to the caller's callback, or stores a result code and
 * signals a condition that a synchronous caller waits on. convertResult separately decodes a JSON
 * result whose common_text string holds a TemplateText.
 */
package com.huawei.hiai.vision.text;

import android.content.Context;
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
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.text.Card;
import com.huawei.hiai.vision.visionkit.text.config.TemplateConfiguration;
import com.huawei.hiai.vision.visionkit.text.config.VisionCardConfiguration;
import com.huawei.hiai.vision.visionkit.text.templateocr.TemplateText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateDetector extends VisionBase {
    private static final String TAG = TemplateDetector.class.getSimpleName();
    /**
     * Longest wait in milliseconds (60 s) for a synchronous call before it returns 102.
     */
    private static final int MAX_DETECT_TIME = 60000;

    /**
     * Only supplies the engine type; detection settings come from mVisionConfiguration.
     */
    private TemplateConfiguration mTemplateConfiguration;
    private VisionCardConfiguration mVisionConfiguration;

    public TemplateDetector(Context context) {
        super(context);
        // The default vision configuration is built with the TEMPLATE card type.
        mVisionConfiguration = new VisionCardConfiguration.Builder().setCardType(VisionCardConfiguration.TEMPLATE).build();
        mTemplateConfiguration = new TemplateConfiguration();
    }

    public TemplateDetector(Context context, VisionCardConfiguration visionCardConfiguration) {
        super(context);
        // A null configuration falls back to a default template configuration, so
        // mVisionConfiguration is never null after construction.
        if (visionCardConfiguration == null) {
            mVisionConfiguration = new VisionCardConfiguration.Builder().setCardType(VisionCardConfiguration.TEMPLATE).build();
        } else {
            mVisionConfiguration = visionCardConfiguration;
        }
        mTemplateConfiguration = new TemplateConfiguration();
    }

    @Override
    public int getEngineType() {
        return mTemplateConfiguration.getEngineType();
    }

    /**
     * detectTemplate TemplateDetector API
     *
     * @param image VisionImage
     * @param template JSONObject template data
     * @param result TemplateText result of template detect
     * @param visionCallBack VisionCallback<Card> callback
     * @return int result code of TemplateDetector API
     *
     *  detectTemplate detect text for template in plugin
     */
    public int detectTemplate(VisionImage image, JSONObject template,TemplateText result,
                              VisionCallback<Card> visionCallBack) {
        HiAILog.d(TAG, "detect template in plugin");
        if (isInputParametersNull(image, template,result,visionCallBack)) {
            return 201;
        }

        int imageWidth = image.getBitmap().getWidth();
        int imageHeight = image.getBitmap().getHeight();

        // The template and the size of the caller's bitmap are written into the vision
        // configuration before the engine is prepared. The size is taken before any scaling.
        mVisionConfiguration.setTemplateInputJson(template.toString(), imageWidth, imageHeight);

        // A non-zero prepare status is returned as is, and no callback is invoked.
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }
        //当VisionCallback为null为同步，否则异步
        boolean isAsync = visionCallBack != null;

        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        // -1 until the engine answers
        final int[] resultCodeArr = {-1};

        // Shared with the callback, which fills it; in synchronous mode its card is copied into
        // the caller's result.
        final TemplateText templateResult = new TemplateText();

        IHiAIVisionCallback cvCallback = getVisionCallback(templateResult, visionCallBack, callbackLock, condition, resultCodeArr);

        // Process mode 1 sends the bitmap from the inherited getTargetBitmap; any other mode sends
        // the original.
        android.graphics.Bitmap targetBitmap = mVisionConfiguration.getProcessMode() ==
                1 ? getTargetBitmap(image) : image.getBitmap();

        // 将图片传递给后台
        Bundle param = mVisionConfiguration.getParam();
        param.putParcelable("bitmap_input", targetBitmap);

        HiAILog.d(TAG, "target bitmap is " + targetBitmap.getWidth() + " * " + targetBitmap.getHeight());

        // 获取同步还是异步连接
        if (!getAsyncResult(param, mVisionConfiguration.getProcessMode(), cvCallback)) {
            // A failed dispatch returns 101 without waiting.
            return 101;
        }

        // 同步调用后续流程，由异步改为同步操作时的等待
        if (!isAsync) {
            callbackLock.lock();
            try {
                // Waits, only while no answer has come, at most MAX_DETECT_TIME. A timeout or an
                // interrupt returns 102.
                if (resultCodeArr[0] == -1 && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                // 带时间的阻塞，如果失效肯定是有问题了，故做等待超时处理
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // A non-zero code is the error code stored by onError.
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }
            HiAILog.e(TAG, "resultCodeArr index 0 not zero");
            // Reached after code 0, which onResult sets only after filling templateResult.
            result.setCard(templateResult);

            return 0;
        }

        // Asynchronous calls return 700 right after dispatch; the outcome comes through
        // visionCallBack.
        return 700;
    }

    /**
     * setVisionConfiguration set VisionCardConfiguration
     *
     * @param visionCardConfiguration VisionCardConfiguration Vision card config
     */
    public void setVisionConfiguration(VisionCardConfiguration visionCardConfiguration) {
        // Replaces the configuration used by later detectTemplate calls and returned by
        // getConfiguration.
        this.mVisionConfiguration = visionCardConfiguration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // One plugin request is built for this detector's fixed API ID.
        PluginRequest pluginRequest = new PluginRequest(this.getAPIID());
        List<PluginRequest> list = new ArrayList<>(1);
        list.add(pluginRequest);
        return list;
    }

    @Override
    protected int getAPIID() {
        return 659512;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * Returns true, which makes detectTemplate return 201, for a null image, bitmap or template,
     * or when result and callback are both null.
     */
    private boolean isInputParametersNull(VisionImage image, JSONObject template,TemplateText result,
                                          VisionCallback<Card> visionCallBack ) {
        if (image == null || image.getBitmap() == null ) {
            return true;
        }
        if (template == null) {
            return true;
        }

        if (result == null && visionCallBack == null) {
            return true;
        }
        return false;
    }

    /**
     * Builds the engine callback for one detectTemplate call. onResult turns the Bundle into a
     * card with TemplateText.fromBundle and stores it in templateResult, then forwards it or sets
     * code 0 and signals. onError either forwards the code or stores it and signals. Signalling is
     * done holding callbackLock, so the waiting thread wakes after the code is written.
     */
    private IHiAIVisionCallback getVisionCallback(final Card templateResult, final VisionCallback<Card> visionCallBack,
                                                  final Lock callbackLock, final Condition condition,
                                                  final int[] resultCodeArr ) {
        final boolean isAsync = visionCallBack != null;
        IHiAIVisionCallback cvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle result) throws RemoteException {

                Card card =TemplateText.fromBundle(result);
                templateResult.setCard(card);
                if (isAsync) {
                    visionCallBack.onResult(templateResult);
                } else {
                    // 唤醒wait的任务
                    callbackLock.lock();
                    try {
                        // 执行成功，给它赋值成功码
                        resultCodeArr[0] = 0;
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                HiAILog.d(TAG, "onError");
                if (isAsync) {
                    visionCallBack.onError(errorCode);
                } else {
                    // 执行错误信息写到数组中，通知是哪个错误码
                    resultCodeArr[0] = errorCode;
                    callbackLock.lock();
                     //如果失败，也唤醒wait的任务
                    try {
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            // Engine info messages are ignored.
            @Override
            public void onInfo(Bundle bundle) throws RemoteException {

            }
        };
        return cvCallback;
    }


    /**
     * convert json data for TemplateDetector after prepare data
     *
     * @param result JSONObject callback after the engine runs for TemplateDetector
     * @return result json route result
     *
     *  convertResult convert result, return TemplateText
     */
    public Card convertResult(JSONObject result ) {
        // Returns null for a null input, a missing common_text key, a JSONException, or a parse
        // that is not a TemplateText; otherwise the string under common_text is parsed with Gson.
        if (result == null) {
            HiAILog.e(TAG, "JSONObject is null");
            return null;
        }
        if (!result.has("common_text")){
            HiAILog.e(TAG, "convertResult no common card result ");
            return null;
        }

        Gson gson = getGson();
        try {
            String jsonString = result.getString("common_text");
            if (jsonString == null) {
                HiAILog.d(TAG, "There is no card in the object(result)");
                return null;
            }
            Object parsed = gson.fromJson(jsonString, new TypeToken<TemplateText >(){}.getType());
            // The instanceof check returns the parsed value only when it is a TemplateText, so a
            // null from Gson also ends as null.
            if (parsed instanceof TemplateText) {
                return (TemplateText)parsed;
            } else {
                return null;
            }

        } catch (JSONException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
            return null;
        }

    }
}
