/*
 * Compares the faces in two images and reports whether they show the same person, with a score.
 * The Frame-based faceCompare returns JSON. It picks each bitmap through checkFrame, prepares the
 * engine, and then either calls service.visionCompareFace or, on the plugin route, goes through
 * faceCompareNew into the VisionImage-based faceCompare. That method puts both bitmaps into the
 * compare configuration's bundle and starts the engine in the configured mode. It then either
 * returns 700 and lets the callback deliver the result, or waits on a lock shared with a binder
 * callback and copies the result's fields into the caller's object. convertResult parses the
 * "faceCompare" entry that faceCompareNew writes.
 */
package com.huawei.hiai.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.FaceCompareConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceCompareResult;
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

public class FaceComparator extends VisionBase {
    private static final String TAG = "FaceComparator";
    /**
     * Used only on the non-plugin route, where it is serialised as the Feature parameters.
     */
    private FaceConfiguration mFaceCompareConfiguration;

    /**
     * Built with builder defaults. Its process mode selects the engine branch in the VisionImage
     * faceCompare, and setConfiguration can replace it.
     */
    private FaceCompareConfiguration mCompareConfiguration =
            new FaceCompareConfiguration.Builder()
                    .build();

    /**
     * Constructor for FaceComparator
     *
     * @param context APP context
     */
    public FaceComparator(Context context) {
        super(context);
    }

    /**
     * get the engineType
     *
     * @return the engineType
     */
    @Override
    public int getEngineType() {
        return 65538;
    }

    /**
     * Face compare has a synchronous method
     *
     * @param frame    image frame 01
     * @param frameTwo image frame 02
     * @param cb       the callback for status listening
     * @return json format result
     */
    public JSONObject faceCompare(Frame frame, Frame frameTwo, IVisionCallback cb) {
        CVLog.d(TAG, "faceCompare");
        Bitmap bitmap;
        Bitmap bitmapTwo;
        // A checkFrame code of 211 selects the frame's target bitmap and 210 its plain bitmap. Any
        // other code is returned at once as a JSON code object.
        int ret = checkFrame(frame);
        if (ret == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (ret == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(ret);
        }
        ret = checkFrame(frameTwo);
        if (ret == 211) {
            bitmapTwo = frameTwo.getTargetBitmap();
        } else if (ret == 210) {
            bitmapTwo = frameTwo.getBitmap();
        } else {
            return assemblerResultCode(ret);
        }
        // Prepared only after both frames pass. On failure, both chosen bitmaps go to
        // recyclerBitmap before the code is returned.
        int status = prepare();
        if (0 != status) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, bitmap);
            recyclerBitmap(frameTwo, bitmapTwo);
            return assemblerResultCode(status);
        }
        if (sPluginServiceFlag) {
            // The plugin route passes the frames themselves, and faceCompareNew builds its images
            // from each frame's getBitmap().
            return faceCompareNew(frame, frameTwo);
        } else {
            Feature feature = new Feature();
            // The same value getEngineType returns.
            feature.addDetectType(65538);
            feature.setParameters(getGson().toJson(mFaceCompareConfiguration));
            try {
                AnnotateResult annotateResult = service.visionCompareFace(bitmap, bitmapTwo, feature, cb);
                // When the result is null, the code skips this branch and falls through to
                // recycling and the 101 code object below.
                if (annotateResult != null) {
                    recyclerBitmap(frame, bitmap);
                    recyclerBitmap(frameTwo, bitmapTwo);
                    return new JSONObject(annotateResult.getResult());
                }
            } catch (RemoteException e) {
                CVLog.e(TAG, "faceCompare error: " + e.getMessage());
            } catch (JSONException e) {
                CVLog.e(TAG, "faceCompare json error: " + e.getMessage());
            }
            recyclerBitmap(frame, bitmap);
            recyclerBitmap(frameTwo, bitmapTwo);
            CVLog.d(TAG, "faceCompare result is null ");
            return assemblerResultCode(101);
        }
    }

    /**
     * Runs the VisionImage faceCompare synchronously and wraps a success as
     * {"resultCode":0,"faceCompare":"<result as JSON text>"}, the string form convertResult reads.
     * A nonzero code is returned through assemblerResultCode, and a JSON error gives 101.
     */
    private JSONObject faceCompareNew(Frame frame, Frame frameTwo) {
        FaceCompareResult faceCompareResult = new FaceCompareResult();
        VisionImage firstImage = VisionImage.fromBitmap(frame.getBitmap());
        VisionImage secondImage = VisionImage.fromBitmap(frameTwo.getBitmap());
        int result = this.faceCompare(firstImage, secondImage, faceCompareResult, null);
        if (result == 0) {
            JSONObject json = new JSONObject();
            Gson gson = getGson();
            try {
                json.put("resultCode", result);
                json.put("faceCompare", gson.toJson(faceCompareResult));
                return json;
            } catch (JSONException e) {
                CVLog.e(TAG, "convert json error");
            }
        } else {
            return assemblerResultCode(result);
        }
        return assemblerResultCode(101);
    }

    /**
     * Face compare has a synchronous and an asynchronous method
     *
     * @param image01             first image
     * @param image02             second image
     * @param result              the compare result
     * @param faceCompareCallback the callback for status listening
     * @return result code
     */
    public int faceCompare(VisionImage image01, VisionImage image02,
                           FaceCompareResult result, VisionCallback<FaceCompareResult> faceCompareCallback) {
        HiAILog.i(TAG, "faceCompare detector in plugin apk");
        // result may be null only when a callback is given, since the synchronous path writes into
        // result.
        if (image01 == null || image02 == null || (result == null && faceCompareCallback == null)) {
            return 201;
        }
        int status = prepare();
        if (0 != status) {
            return status;
        }
        // A non-null callback makes the call asynchronous. The method then returns 700 once the
        // engine is started, and result is never written.
        final boolean isAnsyc = faceCompareCallback != null;
        final Lock callbackLock = new ReentrantLock();
        final Condition condition = callbackLock.newCondition();
        // Shared with the binder callback: -1 means no answer yet, and the callback stores 0 or
        // the engine's code.
        final int[] resultCodeArr = new int[]{-1};
        // Filled by onResult. It is passed directly to the callback when asynchronous, or copied
        // field by field into result when synchronous.
        final FaceCompareResult asyncFaceCompare = new FaceCompareResult();
        IHiAIVisionCallback iCVCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "onResult");
                // Missing keys read as the Bundle defaults, false and 0.0f.
                asyncFaceCompare.setSamePerson(bundle.getBoolean("face_cmp_same_person"));
                asyncFaceCompare.setSocre(bundle.getFloat("face_cmp_score"));
                // Set before signalling, so the waiter's check under the lock sees that an answer
                // arrived.
                resultCodeArr[0] = 0;
                if (isAnsyc) {
                    faceCompareCallback.onResult(asyncFaceCompare);
                } else {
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
            public void onError(int resultCode) throws RemoteException {
                HiAILog.d(TAG, "onError");
                // The engine's code is returned unchanged by the synchronous caller, or passed to
                // the callback.
                resultCodeArr[0] = resultCode;
                if (isAnsyc) {
                    faceCompareCallback.onError(resultCode);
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
            public void onInfo(Bundle bundle) throws RemoteException {

            }

        };
        // The two bitmaps go in order image01 then image02 under "bitmap_input", in the bundle
        // from the compare configuration.
        final int inputSize = 2;
        Bitmap[] bitmaps = new Bitmap[inputSize];
        bitmaps[0] = getTargetBitmap(image01);
        bitmaps[1] = getTargetBitmap(image02);
        Bundle bundle = mCompareConfiguration.getParam();
        bundle.putParcelableArray("bitmap_input", bitmaps);
        // The mode comes from mCompareConfiguration, which setConfiguration can replace. Mode 1
        // uses the mEngine binder call, and other modes call "run" on mReflect by reflection.
        // A failure is logged and returns 101 at once, since no callback will fire.
        if (mCompareConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG, "out mode detect");
            try {
                mEngine.run(bundle, iCVCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built run error" + e.getMessage());
                return 101;
            }
        } else {
            HiAILog.d(TAG, "in mode detect");
            try {
                mReflect
                        .call("run", Bundle.class, Object.class)
                        .invoke(bundle, iCVCallback);
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
                return 101;
            }
        }
        if (!isAnsyc) {
            callbackLock.lock();
            try {
                // Waits while the code is still -1, for up to 5000 ms in all: checked under the
                // lock, so an answer that came first is not missed, and a spurious wake-up waits
                // on for the time left. A timeout shows as resultCodeArr still holding -1.
                long nanos = TimeUnit.MILLISECONDS.toNanos(MAX_DETECT_TIME);
                while (resultCodeArr[0] == -1 && nanos > 0) {
                    nanos = condition.awaitNanos(nanos);
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // Any nonzero code, including a -1 left by a timeout, is returned as is, and result is
            // not touched.
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }
            result.setSamePerson(asyncFaceCompare.isSamePerson());
            result.setSocre(asyncFaceCompare.getSocre());
            return 0;
        }
        return 700;
    }

    /**
     * Extract the AI service return result (json format)
     *
     * @param jsonObject service return result
     * @return detection results
     */
    public FaceCompareResult convertResult(JSONObject jsonObject) {
        // Returns null for null input, a missing "faceCompare" key, or a JSON error. Otherwise it
        // parses the string value into one FaceCompareResult.
        if (jsonObject == null) {
            CVLog.e(TAG, "convertResult object is null ");
            return null;
        }
        if (!jsonObject.has("faceCompare")) {
            CVLog.e(TAG, "convertResult no face compare result ");
            return null;
        }
        Gson gson = getGson();
        try {
            String result = jsonObject.getString("faceCompare");
            if (result != null) {
                return gson.fromJson(result, FaceCompareResult.class);
            } else {
                CVLog.d(TAG, "There is result for face compare!!! ");
                return null;
            }
        } catch (JSONException e) {
            CVLog.e(TAG, "get json string error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Set the image compare configuration
     *
     * @param faceCompareConfiguration image compare configuration
     */
    public void setFaceCompareConfiguration(FaceConfiguration faceCompareConfiguration) {
        // Affects only the non-plugin route, through the Feature parameters. The plugin route uses
        // mCompareConfiguration instead.
        mFaceCompareConfiguration = faceCompareConfiguration;
    }

    /**
     * set PluginRequest for VisionBase
     *
     * @return List of PluginRequest
     */
    @Override
    protected List<PluginRequest> getPluginRequest() {
        // The single request carries the same id that getAPIID returns.
        PluginRequest request = new PluginRequest(658483);
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(request);
        return pluginRequests;
    }

    /**
     * Set the FaceCompareConfiguration for the inputs param
     *
     * @param faceCompareConfiguration face compare configuration
     */
    public void setConfiguration(FaceCompareConfiguration faceCompareConfiguration) {
        // Replaces the configuration whose process mode and param bundle the VisionImage
        // faceCompare uses.
        mCompareConfiguration = faceCompareConfiguration;
    }

    /**
     * Return the FaceCompareConfiguration that has been set
     *
     * @return The set FaceCompareConfiguration
     */
    @Override
    public FaceCompareConfiguration getConfiguration() {
        return mCompareConfiguration;
    }

    /**
     * get API identity
     *
     * @return API identity
     */
    @Override
    protected int getAPIID() {
        return 658483;
    }
}
