/*
 * Sends one bitmap and the tracking parameters to a plugin engine and returns the tracker's
 * answer, either by blocking the caller for up to MAX_TRACKING_TIME milliseconds or through a
 * caller-supplied callback. For each call, track builds its own lock, condition, result holder and
 * one-element result code, and createVisionCallback wraps them in a binder callback.
 * createInputBundle then writes the image size and bitmap into the configuration's Bundle, and
 * getAsyncResult submits it. In synchronous mode the caller waits on the condition and copies the
 * filled fields into its own TrackingResult. The configuration field is shared by all calls and
 * can be replaced at any time through setConfiguration.
 */
package com.huawei.hiai.vision.text.tracking;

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
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.text.tracking.TrackerState;
import com.huawei.hiai.vision.visionkit.text.tracking.TrackingConfiguration;
import com.huawei.hiai.vision.visionkit.text.tracking.TrackingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OcrTracker extends VisionBase {
    private static final String TAG = OcrTracker.class.getSimpleName();

    /**
     * Wait limit for synchronous track, in milliseconds, because it is passed to await together
     * with TimeUnit.MILLISECONDS.
     */
    private static final int MAX_TRACKING_TIME = 100;

    /**
     * Read on every track call for its parameter Bundle and its process mode. The one-argument
     * constructor fills it with the builder's defaults, while the two-argument constructor stores
     * whatever it is given, including null.
     */
    private TrackingConfiguration mVisionConfiguration;

    public OcrTracker(Context context) {
        super(context);
        mVisionConfiguration = new TrackingConfiguration.Builder().build();
    }

    public OcrTracker(Context context, TrackingConfiguration configuration) {
        super(context);
        mVisionConfiguration = configuration;
    }

    @Override
    public int getEngineType() {
        return -2;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    public void setConfiguration(TrackingConfiguration mVisionConfiguration) {
        this.mVisionConfiguration = mVisionConfiguration;
    }

    /**
     * All three output fields are filled into one TrackingResult per call. A synchronous caller
     * copies them out after the wait; an asynchronous caller receives the object itself. The
     * call's own resultCode (-1 until answered) gets 0 on a result or the engine's error code.
     */
    private IHiAIVisionCallback createVisionCallback(final boolean isAsync, final Lock callbackLock,
                                                     final Condition condition, final TrackingResult asyncTrackingResult,
                                                     final VisionCallback<TrackingResult> trackingResultVisionCallback,
                                                     final int[] resultCode) {
        IHiAIVisionCallback mCvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle result) throws RemoteException {
                HiAILog.d(TAG,  "onResult on mCvCallback");
                // A null bundle returns without signalling or calling back. A synchronous caller
                // therefore waits out the timeout and gets 102, and an asynchronous caller hears
                // nothing.
                if (result == null) {
                    HiAILog.e(TAG, "result is null");
                    return;
                }
                asyncTrackingResult.setResultAvailable(result.getBoolean("tracking_ocr_result_available"));
                asyncTrackingResult.setTrackingObject(result.getBundle("tracking_object"));
                asyncTrackingResult.setTrackerState(TrackerState.parseTrackerState(result.getString("tracking_ocr_state")));
                // The asynchronous path hands over the holder object itself rather than a copy, so
                // the callback receives the same TrackingResult that was filled just above.
                if (isAsync) {
                    HiAILog.d(TAG, "onResult in Async");
                    trackingResultVisionCallback.onResult(asyncTrackingResult);
                } else {
                    HiAILog.d(TAG,  "lock onResult");
                    callbackLock.lock();
                    try {
                        // Set under the lock before signalling, so a caller that has not started
                        // waiting sees the code and skips the await.
                        resultCode[0] = 0;
                        condition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "unlock onResult");
                        callbackLock.unlock();
                    }
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                HiAILog.d(TAG, "onError on mCvCallback");
                if (isAsync) {
                    trackingResultVisionCallback.onError(errorCode);
                } else {
                    callbackLock.lock();
                    try {
                        // Wakes the synchronous caller with the error code and no result fields.
                        resultCode[0] = errorCode;
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            // Info messages are ignored, so they neither wake a synchronous caller nor reach the
            // caller's callback.
            @Override
            public void onInfo(Bundle info) throws RemoteException {
            }
        };
        return mCvCallback;
    }

    public int track(VisionImage textImage, TrackingResult trackingResult, VisionCallback<TrackingResult> trackingResultVisionCallback) {
        HiAILog.i(TAG, "start Tracking in plugin apk");
        // At least one output target is required. A non-null callback selects asynchronous mode
        // even if trackingResult is also given. With no callback, this check ensures
        // trackingResult is non-null for the copy at the end.
        if (trackingResult == null && trackingResultVisionCallback == null) {
            return 201;
        }

        // A non-zero code from prepare is returned unchanged, before any callback or Bundle is
        // built.
        int errorCode = prepare();
        if (errorCode != 0) {
            return errorCode;
        }

        final boolean isAsync = trackingResultVisionCallback != null;

        final Lock callbackLock = new ReentrantLock();
        final Condition condition = callbackLock.newCondition();
        final TrackingResult asyncTrackingResult = new TrackingResult();
        // Per call, so the reply of another or an earlier call cannot end this call's wait.
        final int[] resultCode = {-1};
        IHiAIVisionCallback mVisionCallback = createVisionCallback(isAsync, callbackLock, condition, asyncTrackingResult, trackingResultVisionCallback, resultCode);

        Bundle transmitData = mVisionConfiguration.getParam();
        createInputBundle(textImage, transmitData);
        // If submission fails, the call returns 101 and never waits, in either mode.
        if (!getAsyncResult(transmitData, mVisionConfiguration.getProcessMode(), mVisionCallback)) {
            return 101;
        }

        if (!isAsync) {
            HiAILog.d(TAG, "lock in Sync mod");
            callbackLock.lock();
            try {
                HiAILog.d(TAG, "start wait time out");
                // Checked under the lock so a signal sent before await starts is not missed. A
                // timeout returns 102.
                if (resultCode[0] == -1 && !condition.await(MAX_TRACKING_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                return 102;
            } finally {
                HiAILog.d(TAG, "unlock in Sync mod");
                callbackLock.unlock();
            }

            // An engine error is returned as its code; a delivered result returns 0.
            if (resultCode[0] != 0) {
                return resultCode[0];
            }
            trackingResult.setResultAvailable(asyncTrackingResult.getResultAvailable());
            trackingResult.setTrackingObject(asyncTrackingResult.getTrackingObject());
            trackingResult.setTrackerState(asyncTrackingResult.getTrackerState());

            return 0;
        }
        // The asynchronous path returns 700 right after submission, and the result arrives later
        // through the caller's callback.
        return 700;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Requests the same id that getAPIID reports.
        PluginRequest pluginRequest = new PluginRequest(656475);
        List<PluginRequest> list = new ArrayList<>();
        list.add(pluginRequest);
        return list;
    }

    @Override
    protected int getAPIID() {
        return 656475;
    }

    /**
     * Leaves the Bundle untouched when the image or its bitmap is null, so no size or bitmap keys
     * are added for that call.
     */
    private void createInputBundle(VisionImage textImage, Bundle transmitData) {
        if (textImage == null || textImage.getBitmap() == null) {
            return;
        }

        // The recorded origin size is always that of the caller's bitmap, even when process mode 1
        // sends a bitmap made by getTargetBitmap instead.
        setWidthAndHeight(textImage, transmitData);

        Bitmap targetBitmap = mVisionConfiguration.getProcessMode() == 1 ?
                getTargetBitmap(textImage) : textImage.getBitmap();

        transmitData.putParcelable("bitmap_input", targetBitmap);
        HiAILog.d(TAG, "target bitmap is " + targetBitmap.getWidth() + " * " + targetBitmap.getHeight());
    }

    private void setWidthAndHeight(VisionImage textImage, Bundle transmitData) {
        if (textImage == null || textImage.getBitmap() == null) {
            transmitData.putInt("origin_width", 0);
            transmitData.putInt("origin_height", 0);
            return;
        }

        transmitData.putInt("origin_width", textImage.getBitmap().getWidth());
        transmitData.putInt("origin_height", textImage.getBitmap().getHeight());
    }
}
