/*
 * Combines a text detector and a text tracker so that frames are tracked cheaply and full OCR is
 * rerun only when the tracking state calls for it. trackText sends each frame to release, forced
 * OCR or setFrame. With autoRestartOCR on, setFrame asks decideMovement, which reads the tracker
 * feedback left by the previous runTracking call. callOcr starts an asynchronous detect on a
 * bitmap copy and marks OCR as busy; the shared callback clears that flag, sets the earliest next
 * OCR time and passes the result, or a stop, back to the tracker. isOCRWorking, nextOCRTimeStamp,
 * lastBitmap and latestTrackerFeedback are shared between the frame path and that callback.
 */
package com.huawei.hiai.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.text.tracking.OcrTracker;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.config.VisionTextConfiguration;
import com.huawei.hiai.vision.visionkit.text.tracking.TextTrackingParam;
import com.huawei.hiai.vision.visionkit.text.tracking.TrackerState;
import com.huawei.hiai.vision.visionkit.text.tracking.TrackingConfiguration;
import com.huawei.hiai.vision.visionkit.text.tracking.TrackingResult;

import java.util.concurrent.atomic.AtomicReference;

public class OcrAndTracker {
    private final static String TAG = OcrAndTracker.class.getSimpleName();
    private TextDetector mTextDetector;
    private OcrTracker mOcrTracker;
    /**
     * When false, setFrame skips the decision logic and every normal frame is only tracked, so OCR
     * then runs only on a forced request.
     */
    private boolean autoRestartOCR = true;

    /**
     * decideMovement returns only TRACK or OCR; setFrame still handles IDEL by returning 0 without
     * touching the tracker.
     */
    public enum MovementDecision {
        IDEL,
        TRACK,
        OCR
    }

    /**
     * OCR返回结果之后至少间隔这么长时间(ms)才能再次运行OCR
     */
    private static final long OCR_MIN_TIME_GAP = 300;
    private AtomicReference<VisionTextConfiguration> config = new AtomicReference<>();
    /**
     * Tracker output of the most recent runTracking call, whether from the frame path or the OCR
     * callback. It is null until the first call, which makes the first normal frame a plain track.
     */
    private TrackingResult latestTrackerFeedback = null;
    private TrackerState trackerState = null;
    /**
     * Set by callOcr and cleared only by the OCR callback; while it is true, forced OCR returns
     * 2002 and automatic OCR is never chosen.
     */
    private boolean isOCRWorking = false;
    private boolean needToOCR = false;
    /**
     * Mutable copy of the frame handed to the running OCR; the result callback gives it to the
     * tracker together with the OCR text, so it must outlive the detect call.
     */
    private Bitmap lastBitmap = null;

    /**
     * Earliest time in ms at which an automatic OCR may start; the initial 0 allows the first one
     * at once.
     */
    private long nextOCRTimeStamp = 0;

    /**
     * 用于接收OCR的结果，提供给tracker
     */
    private VisionCallback<Text> mTextVisionCallback = null;


    OcrAndTracker(Context context, TextDetector detector, boolean autoRestartOCR) {
        this.mTextDetector = detector;
        mOcrTracker = new OcrTracker(context);
        this.autoRestartOCR = autoRestartOCR;
    }

    /**
     * Gives the tracker the detector's process mode before preparing it and returns the tracker's
     * prepare status.
     */
    public int prepare() {
        if (mTextDetector != null) {
            TrackingConfiguration trackingConfiguration = new TrackingConfiguration.Builder()
                .setProcessMode(mTextDetector.getConfiguration().getProcessMode()).build();
            mOcrTracker.setConfiguration(trackingConfiguration);
        }

        return mOcrTracker.prepare();
    }

    /**
     * 计算当前应该执行哪些处理
     */
    private int setFrame(VisionImage image, TrackingResult text, VisionCallback<TrackingResult> visionCallBack) {
        if (autoRestartOCR) {
            MovementDecision decision = MovementDecision.TRACK;
            /**
             * 核心逻辑
             */
            if (latestTrackerFeedback != null) {
                // The decision uses the feedback of the previous tracking call, not of this frame,
                // so a change the tracker reports takes effect one frame later.
                decision = decideMovement(latestTrackerFeedback);
            }
            switch (decision) {
                case TRACK:
                    HiAILog.d(TAG, "tracking movement track");
                    return runTracking(image, text, visionCallBack, "tracker_track");
                case OCR:
                    HiAILog.d(TAG, "tracking movement ocr");
                    return callOcr(image, text, visionCallBack);
                case IDEL:
                    HiAILog.d(TAG, "tracking movement idle");
                    return 0;
                default:
                    return 200;
            }
        }

        return runTracking(image, text, visionCallBack, "tracker_track");
    }

    /**
     * Returns 201 for a missing detector or parameter. The release flag is checked before the
     * force-OCR flag, and with neither set the frame goes through setFrame.
     */
    int trackText(VisionImage image, TrackingResult text, TextTrackingParam param,
                  VisionCallback<TrackingResult> visionCallBack) {

        if (mTextDetector == null || param == null) {
            HiAILog.e(TAG, " TextDetector or tracking parameter is null");
            return 201;
        }

        if (param.getTrackingRelease() != 0) {
            HiAILog.d(TAG, "release tracking cached images");
            return release(image, text, visionCallBack);
        } else if(param.getIsForceOcr() != 0) {
            HiAILog.d(TAG, "force detect text in image");
            int result = forceOcr(image, text, param, visionCallBack);
            if (result == 2002) {
                HiAILog.e(TAG, "ocr is working, cannot process now");
                return 2002;
            }
            return result;
        } else {
            return setFrame(image, text, visionCallBack);
        }
    }

    /**
     * 把追踪引擎返回的结果bundle数据转换为Text，主要是用于接下来的识别结果展示
     */
    private Text parseTrackerFeedbackBundle(TrackingResult trackingResult) {

        if (trackingResult.getResultAvailable()) {
            Parcelable parcelable = trackingResult.getTrackingObject();
            if (parcelable != null && parcelable instanceof Bundle) {
                return Text.fromBundle((Bundle) parcelable);
            }
        }

        return null;
    }

    public int release(VisionImage image, TrackingResult text, VisionCallback<TrackingResult> visionCallBack) {
        int res = runTracking(image, text, visionCallBack, "tracker_release");

        // Release also recycles the OCR frame copy, unless an OCR still reads it; the next callOcr
        // recycles it then.
        if (!isOCRWorking && lastBitmap != null && !lastBitmap.isRecycled()) {
            lastBitmap.recycle();
            lastBitmap = null;
        }

        return res;
    }

    /**
     * Starts OCR regardless of tracker state and time gap, but only when none is running; the
     * tracking status from callOcr is dropped and 0 is returned.
     */
    public int forceOcr(VisionImage image, TrackingResult text, TextTrackingParam param, VisionCallback<TrackingResult> visionCallBack) {
        if (isOCRWorking) {
            HiAILog.d(TAG, "forceRestartOCR called while ocr is running!");
            return 2002;
        }

        callOcr(image, text, visionCallBack);
        return 0;
    }

    /**
     * 启动OCR检测
     */
    private int callOcr(VisionImage image, TrackingResult text, VisionCallback<TrackingResult> visionCallBack) {
        // The tracker gets this frame with the start-recording control before OCR begins; this
        // status, not the detect call's, is what callOcr returns.
        int feedback = runTracking(image, text, visionCallBack, "tracker_start_recording_images");
        isOCRWorking = true;
        // Long.MAX_VALUE keeps isTimeThresholdAllowToOCR false while OCR runs. onResult and
        // onError set a new time.
        nextOCRTimeStamp = Long.MAX_VALUE;

        Bitmap bitmap = image.getBitmap();
        // The previous copy is recycled here because release leaves it in place while an OCR still
        // reads it.
        if (lastBitmap != null) {
            lastBitmap.recycle();
            lastBitmap = null;
        }
        HiAILog.d(TAG, "callOcr ");
        // A mutable copy, so the caller may reuse or recycle its own bitmap while the detect call
        // still runs.
        lastBitmap = bitmap.copy(bitmap.getConfig(), true);

        // 异步OCR使用的是位图副本
        config.set((VisionTextConfiguration) mTextDetector.getConfiguration());
        initTextVisionCallback();
        VisionImage visionImage = VisionImage.fromBitmap(lastBitmap);
        // detect is given a null result holder, so results arrive only through the shared
        // callback.
        mTextDetector.detect(visionImage, null, mTextVisionCallback);

        return feedback;
    }

    /**
     * The callback is built once and reused, so every OCR reports through the same instance and
     * reads whatever lastBitmap holds at that moment.
     */
    private void initTextVisionCallback() {
        if (mTextVisionCallback == null) {
            mTextVisionCallback = new VisionCallback<Text>() {
                @Override
                public void onError(int errorCode) {
                    // On error the tracker stops recording and gets no frame. The next automatic
                    // OCR may run after the same gap as after a result.
                    isOCRWorking = false;
                    nextOCRTimeStamp = System.currentTimeMillis() + OCR_MIN_TIME_GAP;
                    HiAILog.d(TAG, "focus ocr error callback " + errorCode);
                    TrackingResult trackingResult = new TrackingResult();
                    // bitmap is not used in this control info
                    runTracking(null, trackingResult, null, "tracker_stop_recording");
                }

                @Override
                public void onResult(Text result) {
                    isOCRWorking = false;
                    nextOCRTimeStamp = System.currentTimeMillis() + OCR_MIN_TIME_GAP;
                    HiAILog.d(TAG, "focus ocr result callback");
                    TrackingResult trackingResult = new TrackingResult();
                    trackingResult.setTrackingObject(result.toBundle());

                    // use the bitmap during ocr
                    runTracking(VisionImage.fromBitmap(lastBitmap), trackingResult, null,
                            "tracker_update_detect_result");
                }

                @Override
                public void onProcessing(float progress) {

                }
            };
        }
    }

    /**
     * 根据最新的追踪状态决定是否要重新运行OCR
     * 如果OCR运行中不重新运行，如果OCR运行太过于频繁也不重新运行
     */
    private MovementDecision decideMovement(TrackingResult trackingResult) {
        // Example: tracker state TRACKING_RESULT_BBOX_SIGNIFICANT_VARIATION, no OCR running, last
        // result at 1000 ms. A frame at 1200 ms returns TRACK because 1300 has not yet passed; a
        // frame at 1301 ms returns OCR.
        updateState(trackingResult);
        if (!needToOCR) {
            HiAILog.d(TAG, "decideMovement decide track don't need to ocr");

            return MovementDecision.TRACK;
        }

        if (!isTimeThresholdAllowToOCR()) {
            HiAILog.d(TAG, "decideMovement decide track need to ocr but time blocked");

            return MovementDecision.TRACK;
        }

        HiAILog.d(TAG, "decideMovement decide ocr");

        return MovementDecision.OCR;
    }

    private void updateState(TrackingResult trackingResult) {
        if (trackingResult == null) {
            HiAILog.d(TAG, "tracker_state is null");
            trackerState = TrackerState.UNKNOW;
        } else {
            trackerState = trackingResult.getTrackerState();
            HiAILog.d(TAG, "Tracking State "
                    + TrackerState.trackerStateToString(trackerState));
        }
        needToOCR = needToOCRByTrackingState();
        HiAILog.d(TAG, "needToOCR: " + needToOCR);
    }

    /**
     * Sends one control step to the tracker, stores its output as latestTrackerFeedback and
     * attaches it to text when text is given. An unknown control string returns 200 before the
     * tracker is touched.
     */
    private int runTracking(VisionImage image, TrackingResult text, VisionCallback<TrackingResult> visionCallBack,
                            String controlInfo) {
        HiAILog.d(TAG, "start control tracking process " + controlInfo);
        TrackingResult trackingResult = new TrackingResult();

        TrackingConfiguration.Builder configBuilder = new TrackingConfiguration.Builder()
                .setProcessMode(mTextDetector.getConfiguration().getProcessMode())
                .setTrackingContolInfo(controlInfo);
        int result = -1;
        VisionImage imageCopy = null;
        switch (controlInfo) {
            // Only this case forwards the OCR result object in the configuration.
            case "tracker_update_detect_result":
                // noramal update
                if (text != null) {
                    configBuilder.setTrackingObject(text.getTrackingObject());
                }
                // falls through: the ocr result is updated together with its bitmap
            case "tracker_track":
            case "tracker_start_recording_images":
                // These three cases require a non-null image and pass the tracker its own copy of
                // the bitmap.
                Bitmap bm = image.getBitmap();
                imageCopy = VisionImage.fromBitmap(bm.copy(bm.getConfig(), false));
                break;
            // Release and stop pass a null image to the tracker, so callers such as the OCR error
            // callback may give no image.
            case "tracker_release": // 清理追踪算法的缓存
            case "tracker_stop_recording":
                break;
            default:
                // error control info
                return 200;
        }

        mOcrTracker.setConfiguration(configBuilder.build());
        result = mOcrTracker.track(imageCopy, trackingResult, visionCallBack);
        latestTrackerFeedback = trackingResult;
        if (text != null) {
            text.setTrackingResult(trackingResult);
        }

        return result;
    }

    /**
     * 是否需要运行OCR均由TrackerState决定，业务上可控制
     */
    private boolean needToOCRByTrackingState() {
        // OCR运行中则不允许再次进行OCR
        if (isOCRWorking) {
            return false;
        }

        // Example: WAITING_OCR_RESULT returns false. UNKNOW, which updateState sets for null
        // feedback, returns true, as does any state not listed.
        switch (trackerState) {
            case TRACKING_NO_RESULT_YET:
                return false;
            case TRACKING_WORKING:
                return false;
            case WAITING_OCR_RESULT:
                return false;
            case TRACKING_RESULT_BBOX_SIGNIFICANT_VARIATION:
            case TRACKING_RESULT_BBOX_MOVE_OUT_OF_SIGHT_LOT:
            case WAITING_RECORDING_IMAGES:
            case UNKNOW:
            default:
                return true;
        }
    }

    private boolean isTimeThresholdAllowToOCR() {
        // Strict comparison: after a result at 1000 ms the next time is 1300, so a check at 1300
        // ms still blocks and one at 1301 ms allows OCR. While OCR runs the value is
        // Long.MAX_VALUE, which always blocks.
        if (nextOCRTimeStamp < System.currentTimeMillis()) {
            return true;
        }
        HiAILog.d(TAG, "ocr calling too frequent");
        return false;
    }
}
