/*
 * Runs image segmentation (portrait, semantic or portrait video) through a remote vision service,
 * with a Frame entry driven by a SegmentationConfiguration and a VisionImage entry driven by a
 * SegConfiguration. Each entry checks its input and configuration, calls prepare(), then picks an
 * engine by sPluginServiceFlag: the plugin path sends a Bundle and gets its answer through an
 * IHiAIVisionCallback, the other path sends a Feature to service.visionDetectImage. When the flag
 * does not match the entry used, doSegmentationOld or doSegmentationNew rebuilds the other
 * configuration, overwriting its field, and calls the other entry. Engine type and API id come
 * from mVisionConfiguration unless its type is still -1, in which case mSegmentationConfiguration
 * is read. Portrait video input travels as a YUV byte array; the other types travel as a Bitmap.
 */
package com.huawei.hiai.vision.image.segmentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.common.VisionImageMetadata;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.segmentation.SegmentationConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ImageSegmentation extends VisionBase {
    private static final int EVEN_DIVISOR = 2;

    /**
     * Type of a SegConfiguration built without setSegmentationType; getEngineType and getAPIID
     * then fall back to mSegmentationConfiguration.
     */
    private static final int INVALID_SEGMENTATION_TYPE = -1;

    /**
     * Longest wait, in milliseconds, for a synchronous plugin result before 102 is returned.
     */
    private static final int MAX_DETECT_TIME = 5000;

    /**
     * Returned by getPicelLimit as the pixel cap for input images.
     */
    private static final int MAX_SIZE = 12600000;

    private static final String TAG = "ImageSegmentation";

    /**
     * Bytes per pixel of byte input; checkByteInput requires exactly width * height * 1.5 bytes.
     */
    private static final double YUV_SIZE = 1.5;

    /**
     * Configuration for the VisionImage entry; replaced by setConfiguration and also by
     * doSegmentationNew.
     */
    private SegConfiguration mVisionConfiguration;

    /**
     * Configuration for the Frame entry; null until setSegmentationConfiguration or
     * doSegmentationOld assigns it, and checkConfig rejects null.
     */
    private SegmentationConfiguration mSegmentationConfiguration;

    public ImageSegmentation(Context appContext) {
        super(appContext);
        // The default Builder leaves the type at -1 and the output type binary, so until
        // setConfiguration is called, engine type and API id are read from
        // mSegmentationConfiguration.
        mVisionConfiguration = new SegConfiguration.Builder().build();
    }

    public ImageSegmentation(Context appContext, SegConfiguration imageSegConfiguration) {
        super(appContext);
        mVisionConfiguration = imageSegConfiguration;
    }

    // engine types: 131086 semantic, 131099 portrait video, 131088 portrait
    private int getEngineTypeNew() {
        // Any type other than semantic or video, including an out-of-range one, maps to the
        // portrait engine.
        if (mVisionConfiguration.getSegmentationType() == SegConfiguration.TYPE_SEMANTIC) {
            return 131086;
        } else if (mVisionConfiguration.getSegmentationType() == SegConfiguration.TYPE_PORTRAIT_SEGMENTATION_VIDEO) {
            return 131099;
        } else {
            return 131088;
        }
    }

    /**
     * Same mapping as getEngineTypeNew, read from mSegmentationConfiguration, which must be
     * non-null when this runs.
     */
    private int getEngineTypeOld() {
        if (mSegmentationConfiguration.getSegmentationType() == SegConfiguration.TYPE_SEMANTIC) {
            return 131086;
        } else if (mSegmentationConfiguration.getSegmentationType() == SegConfiguration.TYPE_PORTRAIT_SEGMENTATION_VIDEO) {
            return 131099;
        } else {
            return 131088;
        }
    }

    @Override
    public int getEngineType() {
        // Example: a default-built SegConfiguration has type -1, so this falls through to the old
        // mapping; after setConfiguration with TYPE_SEMANTIC it returns 131086.
        if (mVisionConfiguration.getSegmentationType() != INVALID_SEGMENTATION_TYPE) {
            return getEngineTypeNew();
        }
        return getEngineTypeOld();
    }

    /**
     * Sets the configuration read by the Frame entry, and by getEngineType and getAPIID while the
     * SegConfiguration type is -1.
     */
    public void setSegmentationConfiguration(SegmentationConfiguration segmentationConfiguration) {
        this.mSegmentationConfiguration = segmentationConfiguration;
    }

    /**
     * Accepts only a non-null legacy configuration whose type is 0, 1 or 2; the Frame entry
     * returns 200 otherwise.
     */
    private boolean checkConfig() {
        if (mSegmentationConfiguration == null) {
            CVLog.e(TAG, "mSegmentationConfiguration is null");
            return false;
        }
        if (mSegmentationConfiguration.getSegmentationType() != SegConfiguration.TYPE_PORTRAIT
                && mSegmentationConfiguration.getSegmentationType() != SegConfiguration.TYPE_SEMANTIC
                && mSegmentationConfiguration.getSegmentationType() != SegConfiguration.TYPE_PORTRAIT_SEGMENTATION_VIDEO) {
            CVLog.e(TAG, "invalid config type");
            return false;
        }
        return true;
    }

    /**
     * Legacy entry: returns an ImageResult holding either what buildImageResult makes of the
     * engine answer or only an error code.
     */
    public ImageResult doSegmentation(Frame frame, IVisionCallback iVisionCallback) {
        CVLog.d(TAG, "doSegmentation");
        Bitmap bitmap;
        // Any code other than 211 or 210 is returned as is with no result; no bitmap has been
        // taken yet, so nothing is recycled.
        int checkframeResult = checkFrame(frame);
        // 211: a scaled target bitmap was produced, 210: original bitmap is usable
        if (checkframeResult == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkframeResult == 210) {
            bitmap = frame.getBitmap();
        } else {
            return new ImageResult(null, checkframeResult);
        }

        // The checkConfig, prepare and remote-call exits below recycle the chosen bitmap through
        // recyclerBitmap.
        if (!checkConfig()) {
            recyclerBitmap(frame, bitmap);
            return new ImageResult(null, 200);
        }

        int status = prepare();
        if (status != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status. " + status);
            recyclerBitmap(frame, bitmap);
            return new ImageResult(null, status);
        }
        // With the plugin service available, the frame goes to doSegmentationNew, which converts
        // the legacy configuration and runs the VisionImage entry synchronously; the callback
        // argument is not used on that path.
        if (sPluginServiceFlag) {
            CVLog.i(TAG, "New engine is available");
            return doSegmentationNew(frame);
        }
        try {
            Feature feature = new Feature();
            int featureType;
            // Same type-to-engine mapping as getEngineTypeOld.
            if (mSegmentationConfiguration.getSegmentationType() == SegConfiguration.TYPE_SEMANTIC) {
                featureType = 131086;
            } else if (mSegmentationConfiguration.getSegmentationType() == SegConfiguration
                .TYPE_PORTRAIT_SEGMENTATION_VIDEO) {
                featureType = 131099;
            } else {
                featureType = 131088;
            }

            CVLog.d(TAG, "featureType = " + featureType);
            feature.addDetectType(featureType);
            // The whole legacy configuration is serialized with Gson as the engine parameters.
            feature.setParameters(getGson().toJson(mSegmentationConfiguration));

            AnnotateResult annotateResult;
            annotateResult = service.visionDetectImage(bitmap, feature, iVisionCallback);
            // Recycled only after visionDetectImage returns, so the bitmap stays valid while the
            // service reads it.
            recyclerBitmap(frame, bitmap);
            return buildImageResult(annotateResult, frame);
        } catch (RemoteException e) {
            CVLog.e(TAG, "detect error: " + e.getMessage());
            recyclerBitmap(frame, bitmap);
            return new ImageResult(null, 521);
        }
    }

    /**
     * Returns 700 when a callback is given and the result comes later, 0 when the synchronous
     * result arrives, the engine's error code, 102 when it does not arrive in time, 101 when the
     * engine run fails, or an error code from the checks or prepare().
     */
    public int doSegmentation(VisionImage input, ImageResult result, VisionCallback<ImageResult> callback) {
        // Portrait video always takes the byte-array path, whether or not a bitmap is present.
        if (this.mVisionConfiguration.getSegmentationType() == SegConfiguration.TYPE_PORTRAIT_SEGMENTATION_VIDEO) {
            return doSegmentationByte(input, result, callback);
        }
        Bitmap bitmap = null;
        int checkframeResult = checkVisionImageAndConfig(input);
        if (checkframeResult != 210) {
            return checkframeResult;
        }
        bitmap = input.getBitmap();

        int status = prepare();
        if (status != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }
        // Without the plugin service, doSegmentationOld runs the legacy path synchronously and
        // then fills result or invokes the callback.
        if (!sPluginServiceFlag) {
            CVLog.i(TAG, "Old engine is available");
            return doSegmentationOld(input, result, callback);
        }

        boolean isAsync = callback != null;
        // A fresh lock, condition and result holder per call keep concurrent calls from waking or
        // overwriting each other.
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        final ImageResult asyncResult = new ImageResult();
        IHiAIVisionCallback icvCallback = getVisionCallback(isAsync, asyncResult, callback, callbackLock, condition);

        Bundle inputBundle = mVisionConfiguration.getParam();
        // The bitmap travels under key bitmap_input in the same Bundle as the configuration
        // parameters, including output_type.
        inputBundle.putParcelable("bitmap_input", bitmap);

        // The callback and the condition are created before the request, and the wait below starts
        // only while the result code is still -1, so a fast reply is not lost.
        if (!getAsyncResult(inputBundle, mVisionConfiguration.getProcessMode(), icvCallback)) {
            return 101;
        }

        if (isAsync) {
            // result is delivered through the callback
            return 700;
        } else {
            callbackLock.lock();
            try {
                // The wait ends after at most 5000 ms; a timeout returns 102.
                if (asyncResult.getResultCode() == -1 && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                return 102;
            } finally {
                callbackLock.unlock();
            }
        }
        // An engine error is returned as its code.
        if (asyncResult.getResultCode() != 0) {
            return asyncResult.getResultCode();
        }
        // result is written only on success; every error return leaves it untouched.
        result.setBitmap(asyncResult.getBitmap());
        result.setResultCode(asyncResult.getResultCode());
        CVLog.d(TAG, "get result");
        return 0;
    }

    /**
     * Byte-array counterpart of the bitmap entry for portrait video: it has no old-engine
     * fallback, sends width, height and rotation from the metadata next to the bytes, and returns
     * 700 or waits exactly as the bitmap entry does.
     */
    public int doSegmentationByte(VisionImage input, ImageResult result, VisionCallback<ImageResult> callback) {
        byte[] inputBytes;
        // With no bitmap this defers to checkByteInput, so 210 means the byte count matches the
        // metadata; with a bitmap only the configured type is checked.
        int checkFrameResult = checkVisionImageAndConfig(input);
        if (checkFrameResult != 210) {
            return checkFrameResult;
        }

        inputBytes = input.getByteArray();
        int status = prepare();
        if (status != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }

        boolean isAsync = callback != null;
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        final ImageResult asyncResult = new ImageResult();

        Bundle inputBundle = mVisionConfiguration.getParam();
        VisionImageMetadata metadata = input.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        int rotation = metadata.getRotation();
        inputBundle.putByteArray("bytearray_input", inputBytes);
        inputBundle.putInt("video_seg_width", width);
        inputBundle.putInt("video_seg_height", height);
        inputBundle.putInt("video_seg_rotation", rotation);

        // Created before the request is sent, so a reply cannot arrive before the callback exists.
        IHiAIVisionCallback icvCallback = getByteVisionCallback(isAsync, asyncResult, callback, callbackLock, condition);
        if (!getAsyncResult(inputBundle, mVisionConfiguration.getProcessMode(), icvCallback)) {
            return 101;
        }
        if (isAsync) {
            return 700;
        } else {
            callbackLock.lock();
            try {
                // Same check-then-wait as the bitmap entry: the code is tested under the lock
                // before waiting up to 5000 ms.
                if (asyncResult.getResultCode() == -1 && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                return 102;
            } finally {
                callbackLock.unlock();
            }
        }
        if (asyncResult.getResultCode() != 0) {
            return asyncResult.getResultCode();
        }
        // On success the caller receives the bytes read from bytearray_output.
        result.setByteArray(asyncResult.getByteArray());
        result.setResultCode(asyncResult.getResultCode());
        CVLog.d(TAG, "get result");
        return 0;
    }

    /**
     * On the synchronous path the callback only fills asyncResult, with result code 0 on a result
     * or the engine's code on an error, and wakes the waiting caller.
     */
    private IHiAIVisionCallback getVisionCallback(
            final boolean isAsync, final ImageResult asyncResult, final VisionCallback<ImageResult> callback,
            final Lock callbackLock, final Condition condition) {
        IHiAIVisionCallback icvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                CVLog.d(TAG, "onResult" + isAsync);
                // The result code is set before the lock is taken and the condition signalled, so
                // a waiting caller sees 0 when it wakes.
                asyncResult.setBitmap(bundle.getParcelable("bitmap_output"));
                asyncResult.setResultCode(0);
                if (isAsync) {
                    callback.onResult(asyncResult);
                } else {
                    callbackLock.lock();
                    try {
                        // Signalled under the same lock the caller holds while testing the code,
                        // so the signal cannot fall between that test and await.
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            @Override
            public void onError(int resultCode) throws RemoteException {
                CVLog.d(TAG, "onError");
                if (isAsync) {
                    // In asynchronous mode the code is only forwarded; asyncResult is not changed.
                    callback.onError(resultCode);
                } else {
                    asyncResult.setResultCode(resultCode);
                    callbackLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            // Progress information is ignored.
            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
            }
        };
        return icvCallback;
    }

    private IHiAIVisionCallback getByteVisionCallback(
            final boolean isAsync, final ImageResult asyncResult, final VisionCallback<ImageResult> callback,
            final Lock callbackLock, final Condition condition) {
        IHiAIVisionCallback icvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                CVLog.d(TAG, "onResult");
                // Reads the key bytearray_output, the counterpart of bytearray_input.
                asyncResult.setByteArray(bundle.getByteArray("bytearray_output"));
                asyncResult.setResultCode(0);
                if (isAsync) {
                    callback.onResult(asyncResult);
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
                CVLog.d(TAG, "onError");

                if (isAsync) {
                    callback.onError(resultCode);
                } else {
                    asyncResult.setResultCode(resultCode);
                    callbackLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
            }
        };
        return icvCallback;
    }

    @Override
    protected Bitmap.Config getConfig() {
        // The video engine gets RGB_565 bitmaps; other engines use the base configuration.
        if (getEngineType() == 131099) {
            return Bitmap.Config.RGB_565;
        }
        return super.getConfig();
    }

    @Override
    protected int getPicelLimit() {
        return MAX_SIZE;
    }

    /**
     * set SegConfiguration
     *
     * @param config segmentation configuration
     */
    public void setConfiguration(SegConfiguration config) {
        mVisionConfiguration = config;
    }

    /**
     * Returns 210 on success. With a bitmap, 200 if the SegConfiguration type is not 0, 1 or 2.
     * With null input or no bitmap, the byte-array check decides: 201 for a missing array, 200 for
     * bad metadata or size.
     */
    private int checkVisionImageAndConfig(VisionImage input) {
        if (input == null || input.getBitmap() == null) {
            // checkByteInput returns 201, 200 or 210, and each of these is passed through
            // unchanged.
            if (checkByteInput(input) == 201) {
                CVLog.e(TAG, "Input image is null");
                return 201;
            } else if (checkByteInput(input) == 200) {
                CVLog.e(TAG, "Input bytearray is illegal");
                return 200;
            } else if (checkByteInput(input) == 210) {
                CVLog.e(TAG, "Input bytearray is valid");
                return 210;
            } else {
                return 201;
            }
        } else {
            if (mVisionConfiguration.getSegmentationType() != SegConfiguration.TYPE_PORTRAIT
                    && mVisionConfiguration.getSegmentationType() != SegConfiguration.TYPE_PORTRAIT_SEGMENTATION_VIDEO
                    && mVisionConfiguration.getSegmentationType() != SegConfiguration.TYPE_SEMANTIC) {
                CVLog.e(TAG, "Segmentation type is illegal!");
                return 200;
            }
            return 210;
        }
    }

    /**
     * Example: 640x480 needs 640 * 480 * 1.5 = 460800 bytes; 641x480 with 461520 bytes passes the
     * size test but fails the even-dimension test with 200.
     */
    private int checkByteInput(VisionImage input) {
        // Null input, a null array and an empty array all give 201 before metadata is looked at.
        if (input == null || input.getByteArray() == null || input.getByteArray().length == 0) {
            return 201;
        }
        VisionImageMetadata visionImageMetadata = input.getMetadata();
        if (visionImageMetadata == null) {
            return 200;
        }
        int width = visionImageMetadata.getWidth();
        int height = visionImageMetadata.getHeight();
        long byteSize = input.getByteArray().length;
        // YUV420 data: width * height * 1.5 bytes
        if (width == 0 || height == 0 || byteSize != Math.round(width * height * YUV_SIZE)) {
            return 200;
        }
        // for seg
        if (width % EVEN_DIVISOR != 0 || height % EVEN_DIVISOR != 0) {
            return 200;
        }
        return 210;
    }

    /**
     * Recycles only a non-null bitmap that is not already recycled, so a repeat call does nothing.
     */
    private void recycleBitmap(Bitmap tBitmap) {
        if (tBitmap != null && !tBitmap.isRecycled()) {
            tBitmap.recycle();
        }
    }

    @Override
    public SegConfiguration getConfiguration() {
        // Returns the current field, which doSegmentationNew may have replaced.
        return mVisionConfiguration;
    }

    // api ids: 657409 semantic, 657419 portrait video, 657418 portrait
    private int getApiIdNew() {
        // Same type rule as getEngineTypeNew, producing API ids instead of engine types.
        if (mVisionConfiguration.getSegmentationType() == SegConfiguration.TYPE_SEMANTIC) {
            return 657409;
        } else if (mVisionConfiguration.getSegmentationType() == SegConfiguration.TYPE_PORTRAIT_SEGMENTATION_VIDEO) {
            return 657419;
        } else {
            return 657418;
        }
    }

    /**
     * Same mapping as getApiIdNew, read from mSegmentationConfiguration.
     */
    private int getApiIdOld() {
        if (mSegmentationConfiguration.getSegmentationType() == SegConfiguration.TYPE_SEMANTIC) {
            return 657409;
        } else if (mSegmentationConfiguration.getSegmentationType() == SegConfiguration.TYPE_PORTRAIT_SEGMENTATION_VIDEO) {
            return 657419;
        } else {
            return 657418;
        }
    }

    @Override
    protected int getAPIID() {
        // Same selection rule as getEngineType, applied to API ids.
        if (mVisionConfiguration.getSegmentationType() != INVALID_SEGMENTATION_TYPE) {
            return getApiIdNew();
        }
        return getApiIdOld();
    }

    /**
     * Serves a VisionImage call on the non-plugin engine: wraps the bitmap in a Frame, replaces
     * mSegmentationConfiguration with one carrying only the segmentation type, and runs the Frame
     * entry with no callback so its result is ready on return.
     */
    private int doSegmentationOld(VisionImage input, ImageResult result, VisionCallback<ImageResult> callback) {
        Frame frame = new Frame();
        frame.setBitmap(input.getBitmap());
        ImageResult resultOld;

        mSegmentationConfiguration = new SegmentationConfiguration();
        mSegmentationConfiguration.setSegmentationType(mVisionConfiguration.getSegmentationType());

        resultOld = doSegmentation(frame, null);

        int resultCode = resultOld.getResultCode();
        if (resultCode != 0) {
            CVLog.e(TAG, "segmentation from non-plugin interface failed. result: "
                                + resultCode);
            // Failure codes are returned whether or not a callback is given; with a callback they
            // also go to onError.
            if (callback == null) {
                return resultCode;
            } else {
                callback.onError(resultCode);
                return resultCode;
            }
        }

        CVLog.i(TAG, "segmentation from non-plugin interface successfully");
        // Success returns 0, not 700, even with a callback, since the callback has already run by
        // the time this returns.
        if (callback == null) {
            result.setBitmap(resultOld.getBitmap());
            result.setResultCode(resultOld.getResultCode());
        } else {
            callback.onResult(resultOld);
        }

        return 0;
    }

    /**
     * Serves a Frame call on the plugin engine: replaces mVisionConfiguration with one built from
     * the legacy type alone, so other SegConfiguration settings return to Builder defaults, then
     * runs the VisionImage entry.
     */
    private ImageResult doSegmentationNew(Frame frame) {
        ImageResult result = new ImageResult();
        VisionImage inputImage = VisionImage.fromBitmap(frame.getBitmap());
        mVisionConfiguration = new SegConfiguration.Builder().setSegmentationType(
                mSegmentationConfiguration.getSegmentationType()).build();

        // With a null callback the call waits up to 5000 ms and fills result directly on success.
        int resultCode = doSegmentation(inputImage, result, null);
        if (resultCode != 0) {
            // On failure the returned result carries only the error code.
            CVLog.i(TAG, "segmentation from plugin interface failed, result: "+ resultCode);
            result.setResultCode(resultCode);
            return result;
        }

        CVLog.i(TAG, "segmentation from plugin interface successfully");
        result.setBitmap(result.getBitmap());
        result.setResultCode(resultCode);
        return result;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Builds a one-element list with the API id chosen by getAPIID, so the plugin request
        // follows the current segmentation type.
        PluginRequest pluginRequest = new PluginRequest(getAPIID());
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }
}
