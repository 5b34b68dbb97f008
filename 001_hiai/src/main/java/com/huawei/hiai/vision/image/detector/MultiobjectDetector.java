/*
 * Detects multiple objects in an image through a plugin engine and turns the engine's reply into
 * VisionObject boxes. detect checks its arguments and calls prepare. It then packs the image into
 * the configuration's Bundle through createInputBundle and starts the engine, either through
 * mEngine or through a reflective run call, depending on the process mode. The engine answers on
 * the callback built by createVisionCallback, which parses the reply Bundle with constructResult.
 * With a VisionCallback the answer is forwarded and detect returns at once; without one, detect
 * blocks on a per-call lock and condition until the callback records a code or the wait times out.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.MultiobjectDetectResult;
import com.huawei.hiai.vision.visionkit.image.detector.VisionObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Multiobject detector class
 */
public class MultiobjectDetector extends VisionBase {
    private static final String TAG = "MultiobjectDetector"; // $NON-NLS-1$

    // input bitmap width size
    private static final int IMAGE_WIDTH_SIZE = 300;

    // input bitmap height size
    private static final int IMAGE_HEIGHT_SIZE = 300;

    // max time(ms) for detecting
    private static final int MAX_DETECT_TIME = 300;

    /**
     * Supplies both the input Bundle (getParam) and the process mode that detect reads. The
     * one-argument constructor fills it with a builder-default configuration, and setConfiguration
     * replaces it.
     */
    private MultiobjectConfiguration mVisionConfiguration;

    /**
     * Creator of MultiobjectDetector
     *
     * @param context app context
     */
    public MultiobjectDetector(Context context) {
        super(context);
        mVisionConfiguration = new MultiobjectConfiguration.Builder().build();
    }

    /**
     * Creator of MultiobjectDetector which set configuration
     *
     * @param context              app context
     * @param configuration MultiobjectConfiguration
     */
    public MultiobjectDetector(Context context, MultiobjectConfiguration configuration) {
        super(context);
        mVisionConfiguration = configuration;
    }

    /**
     * Reports the same plugin ID, 656436, that getPluginRequest asks for.
     */
    @Override
    protected int getAPIID() {
        CVLog.d(TAG, "plugin ID 656436");
        return 656436;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest pluginRequest = new PluginRequest(656436);
        List<PluginRequest> pluginRequestList = new ArrayList<>();
        pluginRequestList.add(pluginRequest);
        return pluginRequestList;
    }

    @Override
    public int getEngineType() {
        return -2;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * Set configuration
     *
     * @param configuration MultiobjectConfiguration
     */
    public void setConfiguration(MultiobjectConfiguration configuration) {
        // Takes effect on the next detect call, because detect reads the configuration each time
        // it builds the input Bundle.
        mVisionConfiguration = configuration;
    }

    /**
     * Appends one VisionObject per object id to asyncMultiobjectDetectResult and returns true. It
     * returns false without adding anything when the bundle is null, either array is missing, or
     * the lengths do not match. The ids come from multiobject_rects_keys and the boxes from
     * multiobject_rects. For example, ids {3, 7} need eight floats, and id 7 takes rects[4] to
     * rects[7].
     */
    private boolean constructResult(Bundle onlineResultBundle, MultiobjectDetectResult asyncMultiobjectDetectResult) {
        if (onlineResultBundle == null) {
            CVLog.e(TAG, "result bundle is null");
            return false;
        }
        float[] rects = onlineResultBundle.getFloatArray("multiobject_rects");
        int[] rects_id = onlineResultBundle.getIntArray("multiobject_rects_keys");
        if (rects_id == null) {
            CVLog.e(TAG, "result rects id is null");
            return false;
        }
        if (rects == null) {
            CVLog.e(TAG, "result rects is null");
            return false;
        }
        // each object id owns four coordinates: left, top, right, bottom
        if (rects.length != rects_id.length * 4) {
            CVLog.e(TAG, "boxes length or boxedId length error");
            return false;
        }
        for (int i = 0; i < rects_id.length; i++) {
            int offset = 4 * i;
            // The int cast truncates each float coordinate toward zero, so 12.9 becomes 12 and
            // -0.5 becomes 0.
            int left = (int) rects[offset + 0];
            int top = (int) rects[offset + 1];
            int right = (int) rects[offset + 2];
            int bottom = (int) rects[offset + 3];
            VisionObject visionObject = new VisionObject(new Rect(left, top, right, bottom), rects_id[i]);
            asyncMultiobjectDetectResult.addVisionObject(visionObject);
        }
        return true;
    }


    /**
     * In async mode, results and errors go straight to the caller's callback. In sync mode the
     * callback stores 0 or the error code in resultCodes and wakes the thread waiting in detect,
     * which then reads asyncMultiobjectDetectResult.
     */
    private IHiAIVisionCallback createVisionCallback(boolean isAsync, Lock callbackLock,
        Condition callbackCondition, MultiobjectDetectResult asyncMultiobjectDetectResult,
        VisionCallback<MultiobjectDetectResult> multiobjectDetectResultVisionCallback, int[] resultCodes) {
        // A new stub is made for each detect call, so the captured lock, condition, result holder
        // and code array belong to that call alone.
        IHiAIVisionCallback cvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle onlineResultBundle) throws RemoteException {
                CVLog.d(TAG, "onResult");
                boolean ret = constructResult(onlineResultBundle, asyncMultiobjectDetectResult);
                // On a malformed bundle nothing is signalled or forwarded. A sync caller then
                // waits the full MAX_DETECT_TIME and gets 102.
                if (!ret) {
                    CVLog.e(TAG, "construct result failed");
                    return;
                }
                if (isAsync) {
                    CVLog.d(TAG, "onResult in Async");
                    multiobjectDetectResultVisionCallback.onResult(asyncMultiobjectDetectResult);
                    return;
                }
                CVLog.d(TAG, "lock onResult");
                callbackLock.lock();
                try {
                    // resultCodes is an array so that the anonymous class can hand a value back to
                    // detect. Objects were already added by constructResult before this lock is
                    // taken, and the waiting thread reads them only after reacquiring the same
                    // lock, so both the code and the objects are visible to it.
                    resultCodes[0] = 0;
                    callbackCondition.signalAll();
                } finally {
                    CVLog.d(TAG, "unlock onResult");
                    callbackLock.unlock();
                }
            }

            @Override
            public void onError(int resultCode) throws RemoteException {
                CVLog.d(TAG, "onError");
                if (isAsync) {
                    multiobjectDetectResultVisionCallback.onError(resultCode);
                    return;
                }
                // In sync mode the error code is stored for detect to return.
                callbackLock.lock();
                try {
                    resultCodes[0] = resultCode;
                    callbackCondition.signalAll();
                } finally {
                    callbackLock.unlock();
                }
            }

            // Info bundles are ignored.
            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
            }
        };
        return cvCallback;
    }

    /**
     * Fills inputBundle from the first usable source in this order: a non-empty ByteBuffer with
     * metadata, a non-empty byte array with metadata, then a bitmap. If none applies, no image
     * entries are added, and detect still runs the engine with the bundle as it is.
     */
    private void createInputBundle(VisionImage image, Bundle inputBundle) {
        if ((image.getMetadata() != null) && ((image.getByteBuffer() != null)
            && (image.getByteBuffer().remaining() != 0))) {
            CVLog.d(TAG, "get input from ByteBuffer");
            byte[] tempBytes = new byte[image.getByteBuffer().remaining()];
            // Copying through duplicate() leaves the caller's buffer position unchanged, so the
            // same VisionImage can be read again. Only the remaining() bytes from the current
            // position are taken.
            image.getByteBuffer().duplicate().get(tempBytes);
            CVLog.d(TAG, "image ByteBuffer length: " + tempBytes.length);
            inputBundle.putByteArray("bytearray_input", tempBytes);
            inputBundle.putInt("origin_width", image.getMetadata().getWidth());
            inputBundle.putInt("origin_height", image.getMetadata().getHeight());
            inputBundle.putInt("yuv_rotation_type", image.getMetadata().getRotation());
        } else if ((image.getMetadata() != null) && ((image.getByteArray() != null)
            && (image.getByteArray().length != 0))) {
            CVLog.d(TAG, "get input from ByteArray");
            inputBundle.putByteArray("bytearray_input", image.getByteArray());
            inputBundle.putInt("origin_width", image.getMetadata().getWidth());
            inputBundle.putInt("origin_height", image.getMetadata().getHeight());
            inputBundle.putInt("yuv_rotation_type", image.getMetadata().getRotation());
        } else if (image.getBitmap() != null) {
            CVLog.d(TAG, "get input from Bitmap");
            Bitmap tempBitmap = image.getBitmap();
            Log.d(TAG, "target bitmap is " + tempBitmap.getWidth() + " * " + tempBitmap.getHeight());
            // Here the original size is stored as floats, unlike the int entries of the byte
            // paths, and it is read before scaling. A 1920 by 1080 bitmap gives 1920.0 and 1080.0
            // even though the bitmap that is sent is resized.
            inputBundle.putFloat("origin_width", image.getBitmap().getWidth());
            inputBundle.putFloat("origin_height", image.getBitmap().getHeight());
            // Resizes to fix_width and fix_height from mAbility, falling back to 300 by 300, with
            // filtering on. The aspect ratio is not kept, so a 1920 by 1080 bitmap becomes 300 by
            // 300 by default.
            tempBitmap = Bitmap.createScaledBitmap(tempBitmap, mAbility.getInt("fix_width", IMAGE_WIDTH_SIZE),
                mAbility.getInt("fix_height", IMAGE_HEIGHT_SIZE), true);
            inputBundle.putParcelable("bitmap_input", tempBitmap);
        }
    }

    /**
     * Returns 201 when image is null or both result targets are null, and the prepare code when
     * that is not 0. Returns 101 when starting the engine throws. In sync mode it then returns 0,
     * the engine's error code, or 102. In async mode it returns 700 right after the run call,
     * without waiting for a result.
     */
    public int detect(VisionImage image, MultiobjectDetectResult multiobjectDetectResult,
        VisionCallback<MultiobjectDetectResult> multiobjectDetectResultVisionCallback) {
        CVLog.i(TAG, "multiobject detector in plugin apk");
        if ((image == null) || ((multiobjectDetectResult == null) && (multiobjectDetectResultVisionCallback == null))) {
            return 201;
        }
        int prepare = prepare();
        if (prepare != 0) {
            CVLog.e(TAG, "prepare failed");
            return prepare;
        }
        // With a callback, results go only to it and multiobjectDetectResult is never touched, so
        // it may be null. Without one, the argument check above guarantees that
        // multiobjectDetectResult is non-null.
        boolean isAsync = (multiobjectDetectResultVisionCallback != null);
        Lock callbackLock = new ReentrantLock();
        Condition callbackCondition = callbackLock.newCondition();
        MultiobjectDetectResult asyncMultiobjectDetectResult = new MultiobjectDetectResult();
        // -1 until the engine answers in sync mode.
        final int[] resultCodes = {-1};

        IHiAIVisionCallback visionCallback = createVisionCallback(isAsync, callbackLock, callbackCondition,
            asyncMultiobjectDetectResult, multiobjectDetectResultVisionCallback, resultCodes);

        // The image entries are written into the Bundle returned by the configuration's getParam,
        // alongside the configuration's own parameters.
        Bundle inputBundle = mVisionConfiguration.getParam();
        // Mode 1 runs through the mEngine interface; any other value calls a run(Bundle, Object)
        // method through mReflect. Both paths use the same input and callback, and both map a
        // thrown failure to 101.
        if (mVisionConfiguration.getProcessMode() == 1) {
            CVLog.d(TAG, "out mode detect");
            createInputBundle(image, inputBundle);
            try {
                mEngine.run(inputBundle, visionCallback);
            } catch (RemoteException e) {
                CVLog.e(TAG, "out-built run error: " + e.getMessage());
                return 101;
            }
        } else {
            CVLog.d(TAG, "in mode detect");
            createInputBundle(image, inputBundle);
            try {
                mReflect.call("run", Bundle.class, Object.class).invoke(inputBundle, visionCallback);
            } catch (ReflectiveOperationException e) {
                CVLog.e(TAG, "mix-built run error: " + e.getMessage());
                return 101;
            }
        }
        if (!isAsync) {
            // Checking the code under the lock before waiting covers a callback that fired while
            // run was still executing. Its signal came before anyone waited, so without this check
            // the wait would run the full 300 ms.
            callbackLock.lock();
            try {
                // Waits at most 300 ms, and only while no answer has come; a timeout returns 102.
                if (resultCodes[0] == -1 && !callbackCondition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // Reached when the callback answered in time. A non-zero stored code is returned as
            // is, and 0 copies the parsed objects into the caller's result.
            if (resultCodes[0] != 0) {
                return resultCodes[0];
            }
            multiobjectDetectResult.addVisionObjects(asyncMultiobjectDetectResult.getVisionObjects());
            return 0;
        }
        // In async mode the outcome arrives later through the callback.
        return 700;
    }
}
