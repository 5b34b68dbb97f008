/*
 * Wraps an on-device engine that finds a document's corner coordinates in a bitmap and produces a
 * refined document image from given coordinates. There are two call styles: Frame-based methods
 * that return JSON or an ImageResult through the bound `service`, and VisionImage-based methods
 * that return int codes and deliver results through an engine callback, either by waiting or
 * through a caller callback. `sPluginServiceFlag` picks the style, and each style hands off to the
 * other one, which then takes its own engine path, so the calls do not loop. `prepare()` must
 * return 0 before any engine call. `mDocCoordinates` carries coordinates from a Frame refine (or a
 * setter) into later Frame detects, and `mVisionConfiguration` supplies the process mode and the
 * input Bundle.
 */
package com.huawei.hiai.vision.image.docrefine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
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
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.detector.DocCoordinates;
import com.huawei.hiai.vision.visionkit.image.detector.DocRefineConfiguration;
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
 * DocRefine detects documents in images and refines them
 */
public class DocRefine extends VisionBase {
    private static final String TAG = DocRefine.class.getSimpleName();

    /**
     * Smallest accepted width and height for checkImage, inclusive: a side of 100 passes and a
     * side of 99 fails.
     */
    private static final int DETECT_MIN_LENGTH = 100;

    /**
     * Largest accepted width and height for checkImage, inclusive: 10000 passes and 10001 fails.
     */
    private static final int DETECT_MAX_LENGTH = 10000;

    /**
     * Coordinates that Frame-based detect sends as JSON parameters when not null. They are set by
     * setDocCoordinates and overwritten by each non-plugin Frame docRefine.
     */
    private DocCoordinates mDocCoordinates;

    /**
     * Starts with the builder's defaults and is replaced by setVisionConfiguration. Its process
     * mode picks the engine route, and its getParam Bundle carries the engine inputs.
     */
    private VisionConfiguration mVisionConfiguration = new DocRefineConfiguration.Builder().build();

    /**
     * DocRefine
     * 
     * @param context context
     */
    public DocRefine(Context context) {
        super(context);
    }

    /**
     * get engine type
     * 
     * @return engine type
     */
    @Override
    public int getEngineType() {
        return 131082;
    }

    /**
     * document detect to detect doc location
     * 
     * @param frame Frame
     * @param cb    IVisionCallback
     * @return result
     */
    public JSONObject docDetect(Frame frame, IVisionCallback cb) {
        HiAILog.d(TAG, "doc Detect");
        // A checkFrame code of 211 makes the call use the frame's target bitmap and 210 the
        // frame's own bitmap. Any other code is returned as the JSON result code, and no bitmap is
        // taken.
        int checkframeResult = checkFrame(frame);
        Bitmap bitmap;
        if (checkframeResult == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkframeResult == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(checkframeResult);
        }

        // The engine is started before any work. On failure the chosen bitmap is released through
        // recyclerBitmap and the status becomes the JSON result code.
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        }

        // docDetectNew goes through docDetect(VisionImage), which uses the plugin engine while
        // this flag is set, so control does not come back here.
        if (sPluginServiceFlag) {
            return docDetectNew(frame);
        }

        try {
            Gson gson = new Gson();
            Feature feature = new Feature();
            // The Feature carries the detect type. When coordinates were stored earlier by refine
            // or the setter, it also carries them as JSON parameters.
            feature.addDetectType(131083);
            if (mDocCoordinates != null) {
                feature.setParameters(gson.toJson(mDocCoordinates));
            }
            AnnotateResult result = service.visionDetectImage(bitmap, feature, cb);
            if (result != null && result.getResult() != null) {
                // Coordinates are mapped back to the frame's size before the bitmap is released.
                JSONObject jsonResult = resizeResult(new JSONObject(result.getResult()), frame);
                recyclerBitmap(frame, bitmap);
                return jsonResult;
            } else {
                HiAILog.e(TAG, "detect error: result is null");
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error: " + e.getMessage());
        }

        recyclerBitmap(frame, bitmap);
        // The null-result, RemoteException and JSONException cases all end here: the bitmap is
        // released and 101 is returned.
        return assemblerResultCode(101);
    }

    /**
     * document detect to detect doc location
     * 
     * @param image            VisionImage
     * @param detectResult     DocCoordinates. Optional. If null then CallBack support result
     * @param visionCallBack   VisionCallback<DocCoordinates>. Optional. If null don't support CallBack.
     * @return result
     */
    public int docDetect(VisionImage image, DocCoordinates detectResult,
            VisionCallback<DocCoordinates> visionCallBack) {
        HiAILog.d(TAG, "detect doc in plugin");
        // 201 is returned when there is no image, or when there is neither a holder for a
        // synchronous result nor a callback for an asynchronous one.
        if (image == null || (detectResult == null && visionCallBack == null)) {
            return 201;
        }

        // Images without a bitmap, or with a side outside 100..10000, fail with 101.
        if (!checkImage(image)) {
            return 101;
        }

        // Without the plugin service, docDetectOld wraps the bitmap in a Frame and calls the
        // Frame-based detect.
        if (!sPluginServiceFlag) {
            return docDetectOld(image, detectResult, visionCallBack);
        }

        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }
        // With no callback the call is synchronous: the engine callback fills asyncResult and slot
        // 0 and signals the condition this thread waits on.
        boolean isAsync = (visionCallBack != null);
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        DocCoordinates asyncResult = new DocCoordinates();
        // A one-element array lets the anonymous callback store a result code in a captured
        // variable; slot 0 stays -1 until onResult stores 0 or onError stores its code.
        int[] resultCodeArrs = {-1};
        // Collects the state that the engine callback shares with this thread, so
        // getDocDetectCallback can build the callback from one argument.
        InputParametersForCvCallback parametersForCvCallback = new InputParametersForCvCallback();
        parametersForCvCallback.setIsAsync(isAsync);
        parametersForCvCallback.setAsyncResult(asyncResult);
        parametersForCvCallback.setVisionCallBack(visionCallBack);
        parametersForCvCallback.setCallbackLock(callbackLock);
        parametersForCvCallback.setCondition(condition);
        parametersForCvCallback.setResultCodeArr(resultCodeArrs);
        IHiAIVisionCallback cvCallback = getDocDetectCallback(parametersForCvCallback);
        // When the engine run cannot be started, 101 is returned and the call does not wait.
        if (!docDetectImageProcess(image, cvCallback)) {
            return 101;
        }
        if (!isAsync) {
            callbackLock.lock();
            try {
                // Waits only while no answer has come; no answer within 5000 ms returns 102.
                if (resultCodeArrs[0] == -1 && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // A code stored by onError is passed back to the caller unchanged.
            if (resultCodeArrs[0] != 0) {
                return resultCodeArrs[0];
            }

            // The engine worked on the scaled target bitmap, so resizeResult divides the
            // coordinates by getScaleX and getScaleY. With a scale of 0.5 on both axes, the factor
            // applied is 2.
            DocCoordinates resizedResult = resizeResult(asyncResult);
            // The caller's holder gets the coordinates; the holder object itself is not replaced.
            detectResult.setDocCoordinates(resizedResult);
            return 0;
        }
        // In asynchronous mode this returns 700 at once, and the result or error arrives later
        // through visionCallBack.
        return 700;
    }

    private boolean docDetectImageProcess(VisionImage image, IHiAIVisionCallback cvCallback) {
        // Process mode 1 runs the out-of-process engine on the target bitmap. Any other mode calls
        // "run" by reflection with the original bitmap. A failed run call returns false.
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.e(TAG, "out mode doc detect");
            Bitmap bitmap = getTargetBitmap(image);
            Bundle input = mVisionConfiguration.getParam();
            input.putParcelable("bitmap_input", bitmap);
            // Detect sends function 0 under this key, and refine sends 1.
            input.putInt("key_docrefine_func", 0);
            HiAILog.d(TAG, "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
            try {
                mEngine.run(input, cvCallback);
            } catch (RemoteException e1) {
                HiAILog.e(TAG, "out-built run error" + e1.getMessage());
                return false;
            }
        } else {
            HiAILog.d(TAG, "in mode detect");
            Bitmap bitmap = image.getBitmap();
            Bundle input = mVisionConfiguration.getParam();
            input.putParcelable("bitmap_input", bitmap);
            input.putInt("key_docrefine_func", 0);
            HiAILog.d(TAG, "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
            try {
                // "run" is looked up with the parameter types (Bundle, Object) and invoked with
                // the input Bundle and the engine callback.
                mReflect.call("run", new Class<?>[] { Bundle.class, Object.class }).invoke(input, cvCallback);
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * document detect to refine and get doc image
     * 
     * @param frame       Frame
     * @param coordinates coordinates
     * @param cb          IVisionCallback
     * @return result
     */
    public ImageResult docRefine(Frame frame, DocCoordinates coordinates, IVisionCallback cb) {
        HiAILog.d(TAG, "doc Refine ");
        int checkframeResult = checkFrame(frame);
        Bitmap bitmap;
        DocCoordinates docCoordinates = coordinates;
        // For the target bitmap, the coordinates are scaled into a copy so that they match that
        // bitmap. The caller's object is not changed.
        if (checkframeResult == 211) {
            bitmap = frame.getTargetBitmap();
            docCoordinates = scaleDocCoordinates(coordinates, frame);
        } else if (checkframeResult == 210) {
            bitmap = frame.getBitmap();
        } else {
            return new ImageResult(null, checkframeResult);
        }

        // Refine needs coordinates. Without them the bitmap is released and 210 is returned.
        if (docCoordinates == null) {
            HiAILog.e(TAG, "coordinates is null pls check!!");
            recyclerBitmap(frame, bitmap);
            return new ImageResult(null, 210);
        }

        // As in detect, a failed engine start releases the bitmap and returns the status inside an
        // ImageResult.
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, bitmap);
            return new ImageResult(null, status);
        }

        if (sPluginServiceFlag) {
            // The unscaled coordinates are passed here, because docRefineImageProcess scales its
            // own copy with getScaleX and getScaleY in out-of-process mode.
            return docRefineNew(frame, coordinates);
        }

        try {
            Gson gson = getGson();
            Feature feature = new Feature();
            feature.addDetectType(131084);
            // The coordinates are kept in mDocCoordinates, and later Frame-based detect calls pass
            // them on as parameters. The engine gets them scaled like the bitmap it is sent.
            mDocCoordinates = coordinates;
            feature.setParameters(gson.toJson(docCoordinates));
            AnnotateResult result = service.visionDetectImage(bitmap, feature, cb);
            // The bitmap is released before the result is built. buildImageResult gets only the
            // AnnotateResult and the frame.
            recyclerBitmap(frame, bitmap);
            return buildImageResult(result, frame);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "detect error: " + e.getMessage());
        }
        recyclerBitmap(frame, bitmap);
        // A RemoteException ends here and gives code 521 with no image.
        return new ImageResult(null, 521);
    }

    /**
     * document detect to refine and get doc image
     * 
     * @param image            VisionImage
     * @param docCoordinates   DocCoordinates. can't be null
     * @param imgresult        ImageResult. if null then CallBack support result
     * @param visionCallBack   VisionCallback<ImageResult>. Optional. if null don't support CallBack
     * @return result
     */
    public int docRefine(VisionImage image, DocCoordinates docCoordinates, ImageResult imgresult,
            VisionCallback<ImageResult> visionCallBack) {
        HiAILog.d(TAG, "refine doc in plugin");
        // 201 is returned for a null image, for null coordinates, or for no result holder together
        // with no callback.
        if (image == null || docCoordinates == null || (imgresult == null && visionCallBack == null)) {
            return 201;
        }

        // A bitmap that is missing or has a side outside 100..10000 returns 200 here; detect
        // returns 101 in the same case.
        if (!checkImage(image)) {
            return 200;
        }

        if (!sPluginServiceFlag) {
            // Without the plugin service, docRefineOld wraps the bitmap in a Frame and calls the
            // Frame-based refine.
            return docRefineOld(image, docCoordinates, imgresult, visionCallBack);
        }

        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }

        boolean isAsync = (visionCallBack != null);
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        ImageResult asyncResult = new ImageResult();
        // The callback writes its code and bitmap into asyncResult. In synchronous mode it then
        // signals the condition; in asynchronous mode it passes asyncResult on to visionCallBack.
        IHiAIVisionCallback cvCallback = getDocRefineCallback(isAsync, asyncResult, visionCallBack, callbackLock,
                condition);
        if (!docRefineImageProcess(image, cvCallback, docCoordinates)) {
            // When the engine run cannot be started, 101 is returned and the call does not wait.
            return 101;
        }
        if (!isAsync) {
            callbackLock.lock();
            try {
                // The callback sets the code before signalling, so -1 means no answer yet; with no
                // answer within 5000 ms -1 is returned.
                if (asyncResult.getResultCode() == -1) {
                    condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // In synchronous mode imgresult is non-null, as checked on entry.
            imgresult.setResultCode(asyncResult.getResultCode());
            imgresult.setBitmap(asyncResult.getBitmap());
            return imgresult.getResultCode();
        }
        // In asynchronous mode this returns 700 at once, and the image arrives through
        // visionCallBack.
        return 700;
    }

    /**
     * Sends the bitmap and the coordinates as JSON to the engine with function 1. The bitmap and
     * coordinates depend on the process mode. Returns false only when the run call throws.
     */
    private boolean docRefineImageProcess(VisionImage image, IHiAIVisionCallback cvCallback,
            DocCoordinates docCoordinates) {
        Gson gson = getGson();
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.e(TAG, "out mode doc refine");
            Bitmap bitmap = getTargetBitmap(image);
            Bundle input = mVisionConfiguration.getParam();
            input.putParcelable("bitmap_input", bitmap);
            // A copy is scaled like the bitmap, so the caller's coordinates stay as they were.
            DocCoordinates scaledCoordinates = new DocCoordinates(docCoordinates);
            scaledCoordinates.scaleDocCoordinates(getScaleX(), getScaleY());
            input.putString("docrefine_in_coord", gson.toJson(scaledCoordinates));
            input.putInt("key_docrefine_func", 1);
            HiAILog.d(TAG, "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
            try {
                mEngine.run(input, cvCallback);
            } catch (RemoteException e1) {
                HiAILog.e(TAG, "out-built run error" + e1.getMessage());
                return false;
            }
        } else {
            HiAILog.d(TAG, "in mode doc refine");
            Bitmap bitmap = image.getBitmap();
            Bundle input = mVisionConfiguration.getParam();
            input.putParcelable("bitmap_input", bitmap);
            // In-process mode sends the original bitmap, so the coordinates go unscaled.
            input.putString("docrefine_in_coord", gson.toJson(docCoordinates));
            input.putInt("key_docrefine_func", 1);
            HiAILog.d(TAG, "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
            try {
                mReflect.call("run", new Class<?>[] { Bundle.class, Object.class }).invoke(input, cvCallback);
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a scaled copy only when the frame needs a resize. Otherwise the same object is
     * returned, and a null input returns null.
     */
    private DocCoordinates scaleDocCoordinates(DocCoordinates coordinates, Frame frame) {
        if (coordinates != null) {
            if (frame.isNeedResize()) {
                DocCoordinates docCoordinates = new DocCoordinates(coordinates);
                docCoordinates.scaleDocCoordinates(frame.getScale());
                return docCoordinates;
            }
        }
        return coordinates;
    }

    /**
     * Reads "doc" from the engine's JSON and scales it by the inverse of the frame scale: a scale
     * of 0.25 gives a factor of 4. It then writes the result back under "doc" in the same
     * JSONObject. When no resize is needed, when "doc" is missing or when the scale is 0, the
     * object is returned untouched.
     */
    private JSONObject resizeResult(JSONObject oldResult, Frame frame) {
        JSONObject jsonResult = oldResult;
        if (frame.isNeedResize()) {
            DocCoordinates coordinates = convertResult(oldResult);
            float scale = frame.getScale();
            if (coordinates != null && scale != 0) {
                Gson gson = getGson();
                coordinates.scaleDocCoordinates(1.0f / scale);
                try {
                    jsonResult.put("doc", gson.toJson(coordinates));
                } catch (JSONException e) {
                    HiAILog.e(TAG, "scaleResult error: " + e.getMessage());
                }
            }
        }
        return jsonResult;
    }

    /**
     * Scales the coordinates in place by the inverse of each axis factor. With xscale 0.5 and
     * yscale 0.25, the factors are 2 and 4. When both factors are 1 nothing changes, and a null
     * input is returned as null.
     */
    private DocCoordinates resizeResult(DocCoordinates oldResult) {
        float xscale = getScaleX();
        float yscale = getScaleY();
        if (xscale != 1 || yscale != 1) {
            if (oldResult != null) {
                oldResult.scaleDocCoordinates(1.0f / xscale, 1.0f / yscale);
            }
        }
        return oldResult;
    }

    /**
     * convert result from Json(DocCoordinates only) to DocCoordinates
     * 
     * @param object JSONObject after detect
     * @return null if no doc coordinates
     */
    public DocCoordinates convertResult(JSONObject object) {
        // A null object, a missing "doc" key or a JSONException each give null. Otherwise the
        // "doc" string is parsed with Gson.
        if (object == null) {
            HiAILog.e(TAG, "convertResult object is null ");
            return null;
        }

        if (!object.has("doc")) {
            HiAILog.e(TAG, "convertResult no docdetect result ");
            return null;
        }

        Gson gson = getGson();
        try {
            String result = object.getString("doc");
            return gson.fromJson(result, DocCoordinates.class);
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertResult json error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Serves the VisionImage API through the Frame-based detect, using the original bitmap. The
     * JSON result is turned into a code and coordinates for the holder or the callback.
     */
    private int docDetectOld(VisionImage image, DocCoordinates docCoordinates,
            VisionCallback<DocCoordinates> visionCallback) {
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());

        // A null callback argument means the service call gets no callback of its own.
        JSONObject jsonObject = this.docDetect(frame, null);
        int resultCode = getResultCode(jsonObject);
        // On failure the code is returned in both modes. A callback, if present, also gets
        // onError.
        if (resultCode != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed.");
            if (visionCallback == null) {
                return resultCode;
            }
            visionCallback.onError(resultCode);
            return resultCode;
        }

        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        DocCoordinates coordinateResult;
        try {
            // The "doc" value is parsed as DocCoordinates. A JSONException from reading it gives
            // 101 and reaches neither the holder nor the callback.
            coordinateResult = GsonUtil.getGson().fromJson(jsonObject.get("doc").toString(), DocCoordinates.class);
        } catch (JSONException e) {
            HiAILog.e(TAG, "json parse error");
            return 101;
        }

        // With no callback, the coordinates are copied into the caller's holder, which the entry
        // check guarantees to be non-null.
        if (visionCallback == null) {
            docCoordinates.setDocCoordinates(coordinateResult);
            return resultCode;
        }
        visionCallback.onResult(coordinateResult);

        return 0;
    }

    /**
     * Serves the VisionImage API through the Frame-based refine. The result code and bitmap go
     * either to the callback or into the caller's ImageResult.
     */
    private int docRefineOld(VisionImage image, DocCoordinates coordinates, ImageResult imgResult,
                             VisionCallback<ImageResult> visionCallback) {
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());

        ImageResult refineResult = docRefine(frame, coordinates, null);
        int resultCode = refineResult.getResultCode();
        // On failure the code is returned, and a callback, if present, also gets onError.
        if (resultCode != 0) {
            HiAILog.e(TAG, "refine from non-plugin interface failed. result: " + resultCode);
            if (visionCallback != null) {
                visionCallback.onError(resultCode);
            }
            return resultCode;
        }

        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        // With a callback, the whole refine result is handed over. Without one, its code and
        // bitmap are copied into imgResult.
        if (visionCallback != null) {
            visionCallback.onResult(refineResult);
        } else {
            imgResult.setResultCode(resultCode);
            imgResult.setBitmap(refineResult.getBitmap());
        }

        return refineResult.getResultCode();
    }

    /**
     * set DocCoordinates
     * 
     * @param docCoordinates DocCoordinates
     */
    public void setDocCoordinates(DocCoordinates docCoordinates) {
        // The coordinates stored here go out as parameters with each later non-plugin Frame-based
        // detect.
        mDocCoordinates = docCoordinates;
    }

    /**
     * Rejects a null image or bitmap, and any bitmap with a height or width outside 100..10000
     * inclusive. For example, 100x10000 passes and 99x200 fails.
     */
    private boolean checkImage(VisionImage image) {
        if (image == null || image.getBitmap() == null) {
            return false;
        }

        int height = image.getBitmap().getHeight();
        int width = image.getBitmap().getWidth();
        if (height < DETECT_MIN_LENGTH || width < DETECT_MIN_LENGTH || height > DETECT_MAX_LENGTH
            || width > DETECT_MAX_LENGTH) {
            return false;
        }
        return true;
    }

    /**
     * Carries the six values that getDocDetectCallback needs. It only stores and returns them and
     * has no logic of its own.
     */
    private class InputParametersForCvCallback {
        private boolean mIsAsync;

        private DocCoordinates mAsyncResult;

        private VisionCallback<DocCoordinates> mVisionCallBack;

        private Lock mCallbackLock;

        private Condition mCondition;

        /**
         * The same one-element array that the waiting caller reads, so a code written by the
         * callback is visible to it.
         */
        private int[] mResultCodeArrs;

        public void setIsAsync(boolean isAsync) {
            this.mIsAsync = isAsync;
        }

        public void setAsyncResult(DocCoordinates asyncResult) {
            this.mAsyncResult = asyncResult;
        }

        public void setVisionCallBack(VisionCallback<DocCoordinates> visionCallBack) {
            this.mVisionCallBack = visionCallBack;
        }

        public void setCallbackLock(Lock callbackLock) {
            this.mCallbackLock = callbackLock;
        }

        public void setCondition(Condition condition) {
            this.mCondition = condition;
        }

        public void setResultCodeArr(int[] resultCodeArr) {
            this.mResultCodeArrs = resultCodeArr;
        }

        public boolean getIsAsync() {
            return this.mIsAsync;
        }

        public DocCoordinates getAsyncResult() {
            return this.mAsyncResult;
        }

        public VisionCallback<DocCoordinates> getVisionCallBack() {
            return this.mVisionCallBack;
        }

        public Lock getCallbackLock() {
            return this.mCallbackLock;
        }

        public Condition getCondition() {
            return this.mCondition;
        }

        public int[] getResultCodeArr() {
            return this.mResultCodeArrs;
        }
    }

    /**
     * Builds the engine callback for detect. In asynchronous mode it passes results and errors to
     * visionCallBack. In synchronous mode it stores the code in slot 0 and wakes the waiting
     * thread. onInfo is ignored.
     */
    private IHiAIVisionCallback getDocDetectCallback(InputParametersForCvCallback parametersForCvCallback) {
        boolean isAsync = parametersForCvCallback.getIsAsync();
        DocCoordinates asyncResult = parametersForCvCallback.getAsyncResult();
        VisionCallback<DocCoordinates> visionCallBack = parametersForCvCallback.getVisionCallBack();
        Lock callbackLock = parametersForCvCallback.getCallbackLock();
        Condition condition = parametersForCvCallback.getCondition();
        int[] resultCodeArrs = parametersForCvCallback.getResultCodeArr();

        IHiAIVisionCallback cvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "onResult");
                // A null bundle, or an empty or missing "docrefine_detect" list, leaves
                // asyncResult unchanged and still counts as success with code 0.
                if (null != bundle) {
                    ArrayList<Integer> bundleReturn = bundle.getIntegerArrayList("docrefine_detect");
                    if (bundleReturn != null && bundleReturn.size() > 0) {
                        // The integer list from the engine is turned into coordinates and copied
                        // into the shared asyncResult object.
                        DocCoordinates coordinates = DocCoordinates.toCoordinates(bundleReturn);
                        asyncResult.setDocCoordinates(coordinates);
                    } else {
                        HiAILog.e(TAG, "get IntegerArrayList from bundle failed!");
                    }
                }
                if (isAsync) {
                    visionCallBack.onResult(asyncResult);
                } else {
                    // Slot 0 is set while holding the lock. The waiter checks slot 0 under the
                    // same lock before awaiting, so a result that comes before the wait starts is
                    // not lost.
                    callbackLock.lock();
                    try {
                        resultCodeArrs[0] = 0;
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            @Override
            public void onError(int resultCode) throws RemoteException {
                HiAILog.d(TAG, "onError");
                if (isAsync) {
                    visionCallBack.onError(resultCode);
                } else {
                    // The error code is stored before signalling, so the woken caller returns it.
                    resultCodeArrs[0] = resultCode;
                    callbackLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {}
        };
        return cvCallback;
    }

    /**
     * Builds the engine callback for refine. It stores the code and bitmap in imgResult. In
     * synchronous mode it then signals the waiter; in asynchronous mode it passes imgResult or the
     * error code to visionCallBack.
     */
    private IHiAIVisionCallback getDocRefineCallback(boolean isAsync, ImageResult imgResult,
            VisionCallback<ImageResult> visionCallBack, Lock callbackLock, Condition condition) {
        IHiAIVisionCallback cvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "onResult");
                if (null != bundle) {
                    Object object = bundle.getParcelable("docrefine_refine");
                    // Only a Bitmap under "docrefine_refine" counts as an image, and its code
                    // comes from "result_code". A missing bundle or a value of another type gives
                    // 101.
                    if (object instanceof Bitmap) {
                        imgResult.setResultCode(bundle.getInt("result_code"));
                        imgResult.setBitmap((Bitmap) object);
                    } else {
                        imgResult.setResultCode(101);
                    }
                } else {
                    imgResult.setResultCode(101);
                }
                if (isAsync) {
                    visionCallBack.onResult(imgResult);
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
                HiAILog.d(TAG, "onError");
                if (isAsync) {
                    visionCallBack.onError(resultCode);
                } else {
                    // The bitmap is cleared so that the synchronous caller gets the error code
                    // with no image.
                    imgResult.setResultCode(resultCode);
                    imgResult.setBitmap(null);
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
        return cvCallback;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Sends one plugin request, keyed by this class's API id.
        PluginRequest pluginRequest = new PluginRequest(getAPIID());
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    @Override
    protected int getAPIID() {
        return 659567;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        // Gives the base class the current configuration, which setVisionConfiguration may have
        // replaced.
        return mVisionConfiguration;
    }

    /**
     * set vision configuration
     * 
     * @param docRefineConfiguration DocRefineConfiguration
     */
    public void setVisionConfiguration(DocRefineConfiguration docRefineConfiguration) {
        mVisionConfiguration = docRefineConfiguration;
    }

    /**
     * Runs the synchronous plugin detect on the frame's own bitmap. On success it returns a JSON
     * object with code 0 and a "doc" string, the same shape convertResult reads. Any other code
     * becomes the returned JSON result code.
     */
    private JSONObject docDetectNew(Frame frame) {
        DocCoordinates detectResult = new DocCoordinates();
        VisionImage image = VisionImage.fromBitmap(frame.getBitmap());

        int resultCode = this.docDetect(image, detectResult, null);
        if (resultCode == 0) {
            JSONObject result = assemblerResultCode(0);
            try {
                // A JSONException here is only logged, so the result still carries code 0 but may
                // lack "doc".
                result.put("doc", mGson.toJson(detectResult));
            } catch (JSONException e) {
                HiAILog.e(TAG, "docdetect set result fail " + e.getMessage());
            }
            return result;
        } else {
            detectResult = null;
            return assemblerResultCode(resultCode);
        }
    }

    /**
     * Runs the synchronous plugin refine. The code it returns is not used, because imgResult
     * already holds that code and the bitmap.
     */
    private ImageResult docRefineNew(Frame frame, DocCoordinates docCoordinates) {
        VisionImage image = VisionImage.fromBitmap(frame.getBitmap());
        ImageResult imgResult = new ImageResult();

        this.docRefine(image, docCoordinates, imgResult, null);
        return imgResult;
    }
}
