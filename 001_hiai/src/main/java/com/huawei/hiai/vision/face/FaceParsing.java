/*
 * Produces a face parsing bitmap for an input image by one of two routes, chosen by the inherited
 * sPluginServiceFlag. The Frame entry point checks the frame and calls prepare. It then either
 * sends a Feature to the service and builds an ImageResult from the reply, or forwards to the
 * VisionImage entry point, which falls back to the Frame one when the flag is off. On the plugin
 * route, the engine runs with a configuration Bundle holding the bitmap. A callback from
 * createVisionCallback stores and rescales the output bitmap, then reports to the caller's
 * callback or wakes the blocked caller. Failures come back as integer codes, either returned or
 * carried in an ImageResult.
 */
package com.huawei.hiai.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.BitmapUtils;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.FaceConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceParsingConfiguration;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Provides algorithm support for {@code FaceParsing}.
 */
public class FaceParsing extends VisionBase {
    /**
     * Internal tag name.
     */
    private static final String TAG = "FaceParsing";

    /**
     * Maximum picture size.
     */
    private static final int MAX_SIZE = 12600000;

    /**
     * The minimum width support.
     */
    private static final int MIN_WIDTH = 64;

    /**
     * The minimum height support.
     */
    private static final int MIN_HEIGHT = 64;

    /**
     * Serialized into the Feature parameters on the service route; setFaceConfiguration assigns
     * it.
     */
    private FaceConfiguration mFaceConfiguration;

    /**
     * Supplies the parameter Bundle and the process mode for the plugin route. It starts as the
     * builder's defaults, and setConfiguration replaces it.
     */
    private FaceParsingConfiguration mVisionConfiguration = new FaceParsingConfiguration.Builder().build();
    /**
     * Constructor.
     *
     * @param context context
     */
    public FaceParsing(Context context) {
        super(context);
    }

    /**
     * set FaceConfiguration
     *
     * @param faceConfiguration FaceConfiguration
     */
    public void setFaceConfiguration(FaceConfiguration faceConfiguration) {
        this.mFaceConfiguration = faceConfiguration;
    }


    /**
     * Detects the face parsing information for one frame.
     *
     * @param frame    The frame.
     * @param callback The callback to notify results.
     * @return The face parsing information for one frame is provided in bitmap format.
     * @see Frame
     * @see IVisionCallback
     */
    public ImageResult doFaceParsing(Frame frame, IVisionCallback callback) {
        HiAILog.d(TAG, "detect");
        int status = 0;
        ImageResult result;
        // Only 211 and 210 go on, taking the frame's target bitmap or its own bitmap. Any other
        // code is returned in an ImageResult with no bitmap.
        int code = checkFrame(frame);
        Bitmap inputBitmap = null;
        if (code == 211) {
            inputBitmap = frame.getTargetBitmap();
        } else if (code == 210) {
            inputBitmap = frame.getBitmap();
        } else {
            result = new ImageResult(null, code);
            return result;
        }

        // A failing prepare status is returned as the code, after the bitmap goes to
        // recyclerBitmap.
        status = prepare();
        if (0 != status) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, inputBitmap);
            result = new ImageResult(null, status);
            return result;
        }
        if (sPluginServiceFlag) {
            // This hand-off and the fallback in doFaceParsing(VisionImage, ...) need opposite
            // values of sPluginServiceFlag, so they do not call each other in a loop.
            return doFaceParsingNew(frame);
        }
        try {
            // 1. build Feature
            // 2. detect data by VisionClient
            // 3. assemble the result of results
            Feature feature = new Feature();
            // This is the same value that getEngineType returns.
            feature.addDetectType(131089);
            feature.setParameters(getGson().toJson(mFaceConfiguration));
            AnnotateResult annotateResult = service.visionDetectImage(inputBitmap, feature, callback);
            // The bitmap goes to recyclerBitmap before buildImageResult reads the reply. This
            // happens on both the success exit and the RemoteException exit, and a RemoteException
            // gives code 521.
            recyclerBitmap(frame, inputBitmap);
            result = buildImageResult(annotateResult, frame);
            return result;
        } catch (RemoteException e) {
            recyclerBitmap(frame, inputBitmap);
            result = new ImageResult(null, 521);
            return result;
        }
    }

    private ImageResult doFaceParsingNew(Frame frame) {
        // An empty holder that the synchronous plugin call fills through its callback. On a
        // non-zero code, a new ImageResult carrying only that code is returned instead.
        ImageResult result = new ImageResult();
        VisionImage image = VisionImage.fromBitmap(frame.getBitmap());
        int resultCode = doFaceParsing(image, result, null);
        if (resultCode != 0) {
            return new ImageResult(null, resultCode);
        }
        return result;
    }

    private int doFaceParsingOld(VisionImage image, ImageResult result, VisionCallback<ImageResult> faceParsingCallback) {
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        // The Frame entry point runs the service route here, because sPluginServiceFlag is off on
        // this path.
        ImageResult imageResult = doFaceParsing(frame, null);
        int resultCode = imageResult.getResultCode();
        if (resultCode != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + resultCode);
            if (faceParsingCallback != null) {
                faceParsingCallback.onError(resultCode);
            }
            return resultCode;
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        // Only the bitmap and the code are copied into the caller's result, and that same object
        // is passed to onResult.
        result.setBitmap(imageResult.getBitmap());
        result.setResultCode(resultCode);
        if (faceParsingCallback != null) {
            faceParsingCallback.onResult(result);
        }
        return 0;
    }

    /**
     * Runs face parsing on an image
     *
     * @param image               face image to be parsed
     * @param result              result image for face parsing
     * @param faceParsingCallback face parsing callback
     * @return face parsing callback result
     */
    public int doFaceParsing(VisionImage image, ImageResult result, VisionCallback<ImageResult> faceParsingCallback) {
        HiAILog.i(TAG, "face parsing detector in plugin apk");
        // A null image, or neither a result nor a callback, gives 201.
        if (image == null || (result == null && faceParsingCallback == null)) {
            return 201;
        }
        // only a callback may be given, so fill a fresh result then
        if (result == null) {
            result = new ImageResult();
        }
        // 210 means the bitmap is at least 64 by 64; every other code is returned.
        int parseResult = checkVisionImage(image);
        if (parseResult != 210) {
            return parseResult;
        }
        if (!sPluginServiceFlag) {
            return doFaceParsingOld(image, result, faceParsingCallback);
        }
        parseResult = prepare();
        if (parseResult != 0) {
            return parseResult;
        }
        // With a callback, the method returns 700 right after starting the run. Without one, it
        // waits on condition.
        boolean isAnsyc = faceParsingCallback != null;
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        // Stays -1 until a callback writes 0 or the engine's error code; the array form lets the
        // callback object write it.
        final int[] resultCodeArr = {-1};
        // The callback shares the lock, condition, result and code array with this call, and all
        // of them are created fresh for each call.
        IHiAIVisionCallback iCVCallback = createVisionCallback(isAnsyc, callbackLock, condition, result, faceParsingCallback, resultCodeArr);
        Bitmap bitmap = getTargetBitmap(image);
        Bundle input = mVisionConfiguration.getParam();
        input.putParcelable("bitmap_input", bitmap);

        // Mode 1 runs the engine over the binder, and any other mode invokes run(Bundle, Object)
        // by reflection. A failure in either is only logged, and control goes on to the wait or to
        // the 700 return.
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG,"out mode detect");
            try {
                mEngine.run(input, iCVCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built run error" + e.getMessage());
            }
        } else {
            HiAILog.d(TAG,"in mode detect");
            try {
                mReflect.call("run", new Class[] {Bundle.class, Object.class}).
                        invoke(new Object[] {input, iCVCallback});
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
            }
        }

        if (!isAnsyc) {
            callbackLock.lock();
            try {
                // Waits up to MAX_DETECT_TIME milliseconds; an interrupt returns 102.
                condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // A timeout leaves -1, and that is returned. 0 means the callback has already filled
            // result.
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }
            HiAILog.d(TAG, "final result");
        } else {
            // The caller's callback receives the result or the error instead.
            return 700;
        }
        return  0;
    }

    /**
     * Set face parsing configuration
     *
     * @param parsingConfiguration FaceParsingConfiguration
     */
    public void setConfiguration(FaceParsingConfiguration parsingConfiguration) {
        // Read on the next plugin-route call for the parameter Bundle and the process mode.
        this.mVisionConfiguration = parsingConfiguration;
    }

    private IHiAIVisionCallback createVisionCallback(boolean isAnsyc, Lock callbackLock, Condition condition,
                                                     ImageResult result, VisionCallback<ImageResult> faceParsingCallback,
                                                     int[] resultCodeArr) {
        IHiAIVisionCallback iCVCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                HiAILog.d(TAG, "onResult");
                // The output bitmap is read from the reply Bundle under bitmap_output and stored
                // with code 0 before any resizing.
                Bitmap outbitmap = resultBundle.getParcelable("bitmap_output");
                result.setBitmap(outbitmap);
                result.setResultCode(0);
                // When either scale differs from 1, resizeResultNew replaces the stored bitmap
                // with a rescaled copy.
                resizeResultNew(result);
                // Written before signalling, so the woken caller reads 0.
                resultCodeArr[0] = 0;
                if (isAnsyc) {
                    faceParsingCallback.onResult(result);
                } else {
                    // signalAll on a ReentrantLock condition requires this lock to be held.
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
                // The error is stored both in the code array and in the result, so either holder
                // reports it.
                resultCodeArr[0] = err;
                result.setResultCode(err);
                if (isAnsyc) {
                    faceParsingCallback.onError(err);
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
        return iCVCallback;

    }

    private void resizeResultNew(ImageResult result) {
        // A null output bitmap is left as it is.
        if (result.getBitmap() == null) {
            return;
        }
        // Each side is divided by its scale and truncated; for example, a 320 by 240 output with
        // both scales at 0.5 becomes 640 by 480. BitmapUtils.resizeBitmap builds the new bitmap
        // using the inherited getConfig().
        if (getScaleX() != 1.0f || getScaleY() != 1.0f) {
            int outputW = (int) (result.getBitmap().getWidth() / getScaleX());
            int outputH = (int) (result.getBitmap().getHeight() / getScaleY());
            Bitmap resultBitmap = BitmapUtils.resizeBitmap(result.getBitmap(), outputW, outputH, getConfig());
            result.setBitmap(resultBitmap);
        }
    }

    private int checkVisionImage(VisionImage image) {
        if (image == null || image.getBitmap() == null) {
            HiAILog.e(TAG, "Input frame or bitmap is null");
            return 201;
        }
        int height = image.getBitmap().getHeight();
        int width = image.getBitmap().getWidth();
        // Either side under 64 gives 200, for example 63 wide by 500 high.
        if (height < MIN_HEIGHT || width < MIN_WIDTH) {
            return 200;
        }
        return 210;
    }
    @Override
    public FaceParsingConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * Returns the engine type needed for face pasing.
     *
     * @return the face parsing engine type
     */
    @Override
    public int getEngineType() {
        // Matches the detect type set in the Feature on the service route.
        return 131089;
    }

    @Override
    protected int getAPIID() {
        // This is the same identifier as the PluginRequest built in getPluginRequest.
        return 658443;
    }

    /**
     * picel limit
     *
     * @return face parsing image size limit.
     */
    @Override
    protected int getPicelLimit() {
        return MAX_SIZE;
    }

    /**
     * Check frame for face parsing.
     */
    @Override
    public int checkFrame(Frame frame) {
        // Delegates to the base class's checkFrameLP, whose codes 210 and 211 are the ones
        // doFaceParsing(Frame, ...) accepts.
        return super.checkFrameLP(frame);
    }

    /**
     * Plugin APK
     *
     * @return Return PluginRequest List.
     * List
     */
    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest pluginRequest = new PluginRequest(658443);
        List<PluginRequest> pluginRequestList = new ArrayList<>(1);
        pluginRequestList.add(pluginRequest);
        return pluginRequestList;
    }

}
