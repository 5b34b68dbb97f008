package com.huawei.hiai.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.DocCoordinates;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.config.DocConverterConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * 卷积文档转换 处理一整套流程,输入是卷积文档图片,运行结果是卷积文档边界,converter后的图像和文字识别结果
 *
 */
public class DocConverter extends VisionBase {
    private static final String TAG = "DocConverter";

    private DocConverterConfiguration mVisionConfiguration = new DocConverterConfiguration.Builder().build();

    public DocConverter(Context context) {
        super(context);
    }

    /**
     * Carries the caller's callback and the future that detectSlide waits on into the engine
     * callback.
     */
    private class InputParametersForCvCallback {
        private SlideCallback mCallback;
        private CompletableFuture<Integer> mFuture;

        public void setCallback(SlideCallback callback) {
            this.mCallback = callback;
        }

        public void setFuture(CompletableFuture<Integer> future) {
            this.mFuture = future;
        }

        public SlideCallback getCallback() {
            return this.mCallback;
        }

        public CompletableFuture<Integer> getFuture() {
            return this.mFuture;
        }
    }

    /**
     * Builds the binder callback that maps engine states onto SlideCallback calls. The future is
     * completed with the state 4 result code, the code of a failed report or of an engine error,
     * or 201 for a null bundle.
     */
    private IHiAIVisionCallback getDocConverterCallback(InputParametersForCvCallback parametersForCvCallback) {
        final SlideCallback callback = parametersForCvCallback.getCallback();
        final CompletableFuture<Integer> future = parametersForCvCallback.getFuture();
        final IHiAIVisionCallback cvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                // A null bundle reports 201 to the callback and ends detectSlide with it.
                if (bundle == null) {
                    HiAILog.e(TAG, "bundle from engine is null!");
                    callback.onError(201);
                    future.complete(201);
                    return;
                }

                int state = bundle.getInt("convert_state");
                int result_code = bundle.getInt("result_code");

                if (result_code != 0) {
                    // engine error
                    HiAILog.e(TAG, "Docconvert failed: " + result_code + ", state: " + state);
                    callback.onError(result_code);
                    // A failure at any state ends detectSlide with its code.
                    future.complete(result_code);
                } else {
                    // States 1 to 4 are detection, refinement, super resolution and recognition.
                    // Any other state is ignored.
                    switch (state) {
                        case DocConverterConfiguration.DOC_CONVERT_STATE_DOCDETECT:
                            // get the position of doc by bundle
                            ArrayList<Integer> bundleReturn = bundle.getIntegerArrayList("docrefine_detect");
                            if (bundleReturn == null || bundleReturn.size() == 0) {
                                callback.onError(result_code);
                            } else {
                                DocCoordinates result = DocCoordinates.toCoordinates(bundleReturn);
                                callback.onDocDetect(result);
                            }
                            break;
                        case DocConverterConfiguration.DOC_CONVERT_STATE_DOCREFINE:
                            // get converted result of the doc slide
                            Bitmap result = bundle.getParcelable("docrefine_refine");
                            callback.onDocRefine(result);
                            break;
                        case DocConverterConfiguration.DOC_CONVERT_STATE_TXTSR:
                            // get converted result of super resolution mode
                            Bitmap srResult = bundle.getParcelable("bitmap_output");
                            callback.onSuperResolution(srResult);
                            break;
                        case DocConverterConfiguration.DOC_CONVERT_STATE_FOCUSOCR:
                            // get recognition result of the doc slide
                            Text textRecognition = Text.fromBundle(bundle);
                            callback.onTextRecognition(textRecognition);
                            future.complete(result_code);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onError(int code) throws RemoteException {
                HiAILog.e(TAG, "onError: " + code);
                callback.onError(code);
                future.complete(code);
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                HiAILog.e(TAG, "onInfo");
            }
        };
        return cvCallback;
    }

    /**
     * 用于识别卷积文档的边界和是否开始转换
     *
     * @param image    传入的单帧图片
     * @param callback 卷积文档转换的回调函数
     * @return @value 0表示成功, 其他值表示失败
     */
    public int detectSlide(VisionImage image, SlideCallback callback) {
        HiAILog.d(TAG, "convert doc");
        // Without a callback nobody can be notified, so 201 is only returned.
        if (callback == null) {
            HiAILog.e(TAG, "input is invalid");
            return 201;
        }

        // From here on, input errors are reported both through the callback and through the return
        // value.
        if (image == null) {
            HiAILog.e(TAG, "image is null!");
            callback.onError(201);
            return 201;
        }

        // An engine that fails to start is reported only through the return value.
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }

        CompletableFuture<Integer> future = new CompletableFuture<>();
        InputParametersForCvCallback parametersForCvCallback = new InputParametersForCvCallback();
        parametersForCvCallback.setCallback(callback);
        parametersForCvCallback.setFuture(future);
        IHiAIVisionCallback cvCallback = getDocConverterCallback(parametersForCvCallback);

        // Returned if run throws or the wait fails or is interrupted. Otherwise this is the result
        // code of the state 4 report, 0 on success, or the code of an engine error or failed state.
        int result = 101;
        Bitmap bitmap = getTargetBitmap(image);
        // The engine input is the configuration bundle plus the bitmap and its size in pixels.
        Bundle input = mVisionConfiguration.getParam();
        input.putParcelable("bitmap_input", bitmap);
        input.putInt("fix_width", bitmap.getWidth());
        input.putInt("fix_height", bitmap.getHeight());

        try {
            mEngine.run(input, cvCallback);
            // run returns before results arrive. get() blocks this thread until the callback
            // completes the future, which happens on a state 4 report, on a failed report of any
            // state, on a null bundle and on an engine error. Successful results of states 1 to 3
            // reach only the callback.
            result = future.get().intValue();
        } catch (RemoteException e) {
            HiAILog.e(TAG, "out-built run error" + e.getMessage());
        } catch (ExecutionException e) {
            HiAILog.e(TAG, "ExecutionException");
        } catch (InterruptedException e) {
            HiAILog.e(TAG, "InterruptedException");
        }
        return result;
    }

    /**
     * 配置信息
     */
    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        return 656465;
    }

    @Override
    public int getEngineType() {
        return 196615;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // A single plugin request, keyed by the same API id.
        PluginRequest pluginRequest = new PluginRequest(getAPIID());
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    /**
     * Replaces the configuration read by getConfiguration and by later detectSlide calls.
     */
    public void setVisionConfiguration(DocConverterConfiguration visionConfiguration) {
        this.mVisionConfiguration = visionConfiguration;
    }
}
