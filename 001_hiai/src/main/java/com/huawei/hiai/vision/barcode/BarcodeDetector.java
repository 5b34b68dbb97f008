/*
 * Detects barcodes in a bitmap or raw image bytes and returns them either as a JSON object or as a
 * list of Barcode objects. The two public detect overloads route into each other depending on
 * sPluginServiceFlag. The deprecated Frame overload forwards to the VisionImage path through
 * detectNew when the flag is set. The VisionImage overload falls back to the Frame path through
 * detectOld when the flag is not set. Large bitmaps are shrunk by decodeToThumbnail first. The
 * plugin path starts the engine, then either hands results to the caller's callback or blocks on a
 * lock and condition until the callback signals.
 */
package com.huawei.hiai.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.barcode.BarcodeConfiguration;
import com.huawei.hiai.vision.visionkit.barcode.ZxingBarcodeConfiguration;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.Frame;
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
 * Barcode detection class, which is used to detect code images.
 *
 */
public class BarcodeDetector extends VisionBase {
    private static final String TAG = "BarcodeDetector";

    /**
     * Target width and height of the frame.
     */
    private static final int TARGET_SIZE = 720;

    /**
     * Threshold for the second scaling pass in decodeToThumbnail: 720 / max ≤ 0.5 holds only when
     * the longest side is 1440 pixels or more.
     */
    private static final double HALF = 0.5;

    /**
     * Adjustment to Bitmap scale: smallest size divisor.
     */
    private static final int SIZE_EIGHT = 8;
    /**
     * Maximum period of Each frame detection.
     */
    private static final int MAX_DETECT_TIME = 5 * 1000;

    /**
     * Barcode configuration.
     */
    private BarcodeConfiguration mBarcodeConfiguration = new BarcodeConfiguration();

    /**
     * Read on every plugin-path call, both for the input bundle and for the process mode that
     * picks a direct or a reflective run; mBarcodeConfiguration serves only the service path.
     */
    private ZxingBarcodeConfiguration mVisionConfiguration;

    /**
     * Instantiates a detector for detecting Barcode.
     * @param context Context, which is generally the application context of the SDK caller
     */
    public BarcodeDetector(Context context) {
        super(context);
        // An empty builder gives the default configuration, so getInputBundle and the process-mode
        // check have one to read.
        mVisionConfiguration = new ZxingBarcodeConfiguration.Builder().build();
    }

    /**
     * Instantiates a detector
     * @param context Context, which is generally the application context of the SDK caller
     * @param configuration Configuration for the detector
     */
    public BarcodeDetector(Context context, ZxingBarcodeConfiguration configuration) {
        super(context);
        // Stored as given; since it is read on each plugin-path call, later setConfiguration calls
        // apply to the next detection.
        mVisionConfiguration = configuration;
    }

    /**
     * Turns a wanted scale into an integer sample size: powers of two up to 8 and multiples of 8
     * above that. Scale 0.3 gives floor(3.33) = 3, which highestOneBit turns into 2. Scale 0.1
     * gives 8 and scale 0.05 gives 16.
     */
    private static int computeSampleSizeLarger(float scale) {
        int initialSize = (int) Math.floor(1.0 / scale);
        // Any scale above 0.5, and any upscale, gives 1, which means the bitmap keeps its size.
        if (initialSize <= 1) {
            return 1;
        }

        return initialSize <= SIZE_EIGHT ? Integer.highestOneBit(initialSize) : (initialSize / SIZE_EIGHT) * SIZE_EIGHT;
    }

    /**
     * Returns the input itself when rounding leaves the size unchanged. Otherwise it draws a
     * scaled ARGB_8888 copy and leaves the input, which may be the caller's, as it was.
     */
    private static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            CVLog.e(TAG, "resizeBitmapByScale: bitmap null");
            return null;
        }
        // Each side is rounded to the nearest pixel, so a 1000x750 bitmap at scale 0.25 becomes
        // 250x188, since 187.5 rounds up.
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // The canvas scale maps the source, drawn at the origin, onto the smaller target. The
        // filter and dither flags smooth the downscale.
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return target;
    }

    /**
     * A bitmap whose config is unknown (getConfig returns null) is replaced by an immutable
     * ARGB_8888 copy, and the original is recycled. That original may be the caller's bitmap,
     * which then becomes unusable. A bitmap with a known config is returned as it is.
     */
    private static Bitmap ensureGlCompatibleBitmap(Bitmap bitmap) {
        if (bitmap != null && bitmap.getConfig() == null) {
            Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            CVLog.d(TAG, "bitmap() will be recycled");
            bitmap.recycle();
            bitmap = newBitmap;
        }
        return bitmap;
    }

    @Override
    public int getEngineType() {
        // The same engine type value is passed to Feature.addDetectType on the service path.
        return 262145;
    }

    /**
     * @param frame frame
     * @param callback callback
     * @return detect result
     * @deprecated Deprecated method.
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        CVLog.d(TAG, "detect");
        // Detection goes on only for checkFrame results 210 and 211; any other code is wrapped by
        // assemblerResultCode and returned.
        int result = checkFrame(frame);
        if ((result != 210) &&
                (result != 211)) {
            return assemblerResultCode(result);
        }
        // prepare must return 0 before either path can run; any other status is returned, wrapped
        // the same way.
        result = prepare();
        if (result != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + result);
            return assemblerResultCode(result);
        }

        // The plugin interface is supported.
        if (sPluginServiceFlag) {
            return detectNew(frame);
        }

        try {
            Feature feature = new Feature();
            // The service path sends mBarcodeConfiguration, serialized as JSON, as the feature's
            // parameters.
            feature.setParameters(getGson().toJson(mBarcodeConfiguration));
            feature.addDetectType(262145);

            // May recycle the frame's bitmap when it has to be copied for an unknown config.
            Bitmap bitmap = decodeToThumbnail(frame);
            AnnotateResult annotateResult = service.visionDetectBarcode(bitmap, feature, callback);
            // A missing result or result string, a RemoteException and a JSONException all end in
            // the same 101 result.
            if (annotateResult == null || annotateResult.getResult() == null) {
                CVLog.e(TAG, "detect error: result is null");
                return assemblerResultCode(101);
            }
            return new JSONObject(annotateResult.getResult());
        } catch (RemoteException exp) {
            CVLog.e(TAG, "detect error: " + exp.getMessage());
        } catch (JSONException exp) {
            CVLog.e(TAG, "convert json error: " + exp.getMessage());
        }
        return assemblerResultCode(101);
    }

    /**
     * @param visionImage visionImage
     * @param returnValues returnValues
     * @param barCodeCallback barCodeCallback
     * @return result code
     *@hide
     */
    public int detect(VisionImage visionImage,List<Barcode> returnValues,
                      VisionCallback<List<Barcode>> barCodeCallback) {
        HiAILog.i(TAG, "barcode detector unsing plugin interface");
        // Rejects a missing image, and a call with neither an output list nor a callback. The
        // synchronous branch runs only when barCodeCallback is null, so this check also ensures
        // returnValues is non-null there.
        if(visionImage == null || (returnValues == null && barCodeCallback == null)){
            return 201;
        }
        int ret = prepare();
        if (ret != 0) {
            return ret;
        }
        // Without plugin services, detectOld does the work by reusing the deprecated Frame
        // overload.
        if (!sPluginServiceFlag) {
            return detectOld(visionImage,returnValues,barCodeCallback);
        }

        // A callback selects async mode: results go to the callback, and this method returns 700
        // without waiting. Without a callback, the method blocks until a result arrives.
        boolean isAsyncMode = barCodeCallback != null;
        // The single-element arrays let the anonymous callback write back a result code and a
        // returned flag. resultCodeArr starts at 0.
        int[] resultCodeArr = new int[1];
        // Set by the callback under callbackLock before it signals, so a signal sent before the
        // wait starts is not missed.
        final boolean[] isResultReturned = {false};
        // Each call gets a fresh lock and condition, so calls that run at the same time wait on
        // their own signals.
        final Lock callbackLock = new ReentrantLock();
        final Condition condition = callbackLock.newCondition();
        // Filled by the callback. In sync mode it is copied into returnValues on success; in async
        // mode the list itself is handed to the caller's callback.
        final List<Barcode> asyncBarcodeResult = new ArrayList<>();

        IHiAIVisionCallback visionCallback = createVisionCallback(resultCodeArr, isResultReturned, callbackLock, condition,asyncBarcodeResult,barCodeCallback);
        Bundle inputBundle = getInputBundle(visionImage);
        // Process mode 1 calls the bound engine directly; any other mode invokes run through
        // mReflect.
        if(mVisionConfiguration.getProcessMode() == 1){
            HiAILog.d(TAG,"out mode detect");
            try{
                mEngine.run(inputBundle,visionCallback);
            } catch(RemoteException exp) {
                HiAILog.e(TAG,"out-built run error" + exp.getMessage());
                return 101;
            }
        }else{
            // A reflection failure means no callback will come, so 101 is returned at once.
            if (!detectWithInMode(inputBundle, visionCallback)) {
                return 101;
            }
        }
        if (!isAsyncMode) {
            callbackLock.lock();
            try {
                // Waits at most MAX_DETECT_TIME (5000 ms) for onResult or onError to signal, unless
                // one already has; a timeout or an interrupt returns 102.
                if (!isResultReturned[0] && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    HiAILog.e(TAG, "time out for running");
                    return 102;
                }
            }catch(InterruptedException exp){
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // A code stored by onError replaces the initial 0 and is returned. With 0, the parsed
            // barcodes are appended to the caller's list.
            if(resultCodeArr[0] != 0){
                return resultCodeArr[0];
            }
            returnValues.addAll(asyncBarcodeResult);
            return 0;
        }
        return 700;
    }

    /**
     * Builds the engine input on top of the configuration's parameter bundle. With metadata, raw
     * bytes go under bytearray_input together with the original size. If both a buffer and an
     * array are set, the array is written second and replaces the buffer copy. Without metadata, a
     * bitmap is shrunk by decodeToThumbnail and stored under bitmap_input. With neither, only the
     * configuration parameters are sent.
     */
    private Bundle getInputBundle(VisionImage inputImage){
        Bundle inputBundle = mVisionConfiguration.getParam();
        if(inputImage.getMetadata() != null){
            if(inputImage.getByteBuffer()!= null && inputImage.getByteBuffer().remaining() != 0){
                byte[] tempBytes = new byte[inputImage.getByteBuffer().remaining()];
                // Copy without moving the caller's buffer position
                inputImage.getByteBuffer().duplicate().get(tempBytes);
                inputBundle.putByteArray("bytearray_input",tempBytes);
            }

            if(inputImage.getByteArray() != null && inputImage.getByteArray().length != 0){
                inputBundle.putByteArray("bytearray_input",inputImage.getByteArray());
            }
            inputBundle.putInt("origin_width", inputImage.getMetadata().getWidth());
            inputBundle.putInt("origin_height", inputImage.getMetadata().getHeight());
            return inputBundle;
        }else if(inputImage.getBitmap() != null){
            Frame frame = new Frame();
            frame.setBitmap(inputImage.getBitmap());
            // The caller's bitmap may be recycled here if it is copied for an unknown config.
            Bitmap bitmap = decodeToThumbnail(frame);
            VisionImage visionImage = VisionImage.fromBitmap(bitmap);
            inputBundle.putParcelable("bitmap_input",visionImage.getBitmap());
        }
        return inputBundle;
    }

    /**
     * Returns false when the reflective call throws a ReflectiveOperationException, and true
     * otherwise.
     */
    private boolean detectWithInMode(Bundle inputBundle, IHiAIVisionCallback visionCallback){
        HiAILog.d(TAG,"in mode detect");
        try {
            mReflect.call("run", Bundle.class, Object.class).invoke(inputBundle, visionCallback);
        }catch (ReflectiveOperationException exp){
            HiAILog.e(TAG,"mix-built run error" + exp.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Builds the callback that detect shares state with through the passed arrays, lock, condition
     * and list. In sync mode, onResult and onError each set the returned flag and signal under the
     * lock, which wakes the waiting thread. In async mode both forward to barCodeCallback and
     * never touch the lock.
     */
    private IHiAIVisionCallback createVisionCallback(final int[] resultCodeArr, final boolean[] isResultReturned,
                                                      final Lock callbackLock,
                                                      final Condition condition,final List<Barcode> asyncBarcodeResult,
                                                      final VisionCallback<List<Barcode>> barCodeCallback){
        final boolean isAsyncMode = barCodeCallback != null;
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle result) throws RemoteException {
                HiAILog.d(TAG,"onResult");
                // A missing result string returns without signalling, so a synchronous caller is
                // released only by its 5000 ms timeout and gets 102.
                if(result == null || result.getString("barcode_result") == null){
                    HiAILog.e(TAG,"result is null");
                    return;
                }
                resultCodeArr[0] = 0;
                List<Barcode> tempList = getResultFromEngine(result);
                if(tempList == null){
                    HiAILog.e(TAG,"result is null!");
                    return;
                }
                // The same accumulating list is passed to the caller's callback, not a copy.
                asyncBarcodeResult.addAll(tempList);
                if (isAsyncMode) {
                    barCodeCallback.onResult(asyncBarcodeResult);
                }else{
                    callbackLock.lock();
                    try {
                        isResultReturned[0] = true;
                        condition.signalAll();
                    }finally{
                        callbackLock.unlock();
                    }
                }
            }
            @Override
            public void onError(int resultCode) throws RemoteException {
                HiAILog.d(TAG,"onError");
                if(isAsyncMode){
                    barCodeCallback.onError(resultCode);
                }else{
                    // The error code is stored before the signal under the lock, so the waiter
                    // sees it when it reads the code after unlocking.
                    resultCodeArr[0] = resultCode;
                    callbackLock.lock();
                    try {
                        isResultReturned[0] = true;
                        condition.signalAll();
                    }finally{
                        callbackLock.unlock();
                    }
                }
            }
            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
            }
        };
    }

    /**
     * Parses the barcode_result string as JSON. Malformed JSON yields an empty list rather than
     * null, so onResult still goes on to signal.
     */
    private List<Barcode> getResultFromEngine(Bundle result){
        String resultStr = result.getString("barcode_result");
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            return convertResult(jsonObject);
        }catch(JSONException exp){
            HiAILog.e(TAG,"convert json result failed!" + exp.getMessage());
            return new ArrayList<>(0);
        }
    }

    /**
     * Converts the JSONObject result returned by the <code>detect</code> method to a Barcode instance list.
     * @param jsonObject jsonObject
     * @return Barcode instance list
     */
    public  List<Barcode> convertResult(JSONObject jsonObject){
        // Converts the json object to the Barcode object.
        if(jsonObject == null) {
            CVLog.e(TAG, "convertResult object is null ");
            return new ArrayList<>(0);
        }
        // A result without a barcode member, like a null one, gives an empty list.
        if (!jsonObject.has("barcode")) {
            CVLog.e(TAG, "convertResult no barcode result ");
            return new ArrayList<>(0);
        }
        // Gson reads the barcode member, JSON text of a Barcode array like the one
        // convertBarcodeResult writes, into a list through the TypeToken's generic type.
        final Gson gson = getGson();
        try {
            String barStr = jsonObject.getString("barcode");
            return gson.fromJson(barStr,new TypeToken<List<Barcode>>() {
            }.getType());
        } catch (JSONException exp) {
            CVLog.e(TAG, "convertResult json error: " + exp.getMessage());
            return new ArrayList<>(0);
        }
    }

    /**
     * Affects only the service path of the deprecated detect; null restores a default
     * configuration.
     */
    public void setBarcodeConfiguration(BarcodeConfiguration barcodeConfiguration){
        if(barcodeConfiguration  == null) {
            CVLog.d(TAG, "setBarcodeConfiguration barcodeConfiguration is null ");
            mBarcodeConfiguration = new BarcodeConfiguration();
            return ;
        }
        mBarcodeConfiguration = barcodeConfiguration;
    }

    private Bitmap decodeToThumbnail(Frame frame) {
        // Source type 1, and a frame with no bitmap, are returned untouched, without the config
        // check applied below.
        if (frame.getImageSourceType() == Frame.SOURCE_YUV_BYTES || frame.getBitmap() == null) {
            return frame.getBitmap();
        }
        // Downward sampling
        Bitmap bitmap = frame.getBitmap();

        // File sources are first reduced by an integer sample size. For example, 4000x3000 gives
        // scale 0.18 and floor(5.55) = 5, so the sample size is 4 and the bitmap becomes 1000x750.
        if (frame.getImageSourceType() == Frame.SOURCE_FILE) {
            float scale = (float) TARGET_SIZE /
                    (float) (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight());
            float subSampleSize = 1.0f / computeSampleSizeLarger(scale);
            bitmap = resizeBitmapByScale(bitmap, subSampleSize);
        }

        // A second pass scales any bitmap whose longest side is still 1440 or more straight down
        // to 720. The 1000x750 above has scale 0.72 and is kept as it is, while a 2000x1000 bitmap
        // becomes 720x360.
        float scale = (float) TARGET_SIZE /
                (float) (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight());
        if (scale <= HALF) {
            bitmap = resizeBitmapByScale(bitmap, scale);
        }
        // Resized bitmaps are always ARGB_8888, so the copy here can only apply to an input bitmap
        // that was not resized.
        return ensureGlCompatibleBitmap(bitmap);
    }
    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Requests the plugin with the same id that getAPIID returns.
        PluginRequest pluginRequest = new PluginRequest(659556);
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }
    @Override
    public ZxingBarcodeConfiguration getConfiguration() {
        return mVisionConfiguration;
    }
    public void setConfiguration(ZxingBarcodeConfiguration configuration){
        this.mVisionConfiguration = configuration;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "getAPIID is 659556");
        return 659556;
    }

    /**
     * Fallback when plugin services are absent. It runs the deprecated Frame path and reports the
     * failure code, or the converted barcodes, through the callback or the caller's list. Unlike
     * the plugin path, callback mode here returns 0 after the callback has already run.
     */
    private int detectOld(VisionImage visionImage, List<Barcode> returnValues, VisionCallback<List<Barcode>> barcodeVisionCallback) {
        Frame frame = new Frame();
        frame.setBitmap(visionImage.getBitmap());
        Bitmap bitmap = decodeToThumbnail(frame);
        frame.setBitmap(bitmap);
        // detect(Frame) checks the frame and calls prepare again, then takes the service path,
        // because the plugin flag was off.
        JSONObject jsonObject = detect(frame, null);
        int detectResult = getResultCode(jsonObject);
        if (detectResult != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + detectResult);
            if (barcodeVisionCallback == null) {
                return detectResult;
            } else {
                barcodeVisionCallback.onError(detectResult);
                return detectResult;
            }
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        if (barcodeVisionCallback == null) {
            returnValues.addAll(convertResult(jsonObject));
        } else {
            barcodeVisionCallback.onResult(convertResult(jsonObject));
        }
        return 0;
    }

    /**
     * Bridges the deprecated JSON API to the plugin path. It runs a synchronous VisionImage
     * detection and rebuilds JSON through convertBarcodeResult, or wraps a nonzero code with
     * assemblerResultCode.
     */
    private JSONObject detectNew(Frame frame){
        List<Barcode> returnValues = new ArrayList<>();
        VisionImage visionImage = VisionImage.fromBitmap(frame.getBitmap());
        int barcodeRet = detect(visionImage, returnValues, null);
        if (barcodeRet == 0) {
            AnnotateResult annotateResult = convertBarcodeResult(returnValues);
            try {
                HiAILog.i(TAG, "detect from plugin interface successfully");
                return new JSONObject(annotateResult.getResult());
            } catch (JSONException exp) {
                HiAILog.e(TAG, "detect from plugin interface failed. json error: " + exp.getMessage());
                return assemblerResultCode(101);
            }
        } else {
            HiAILog.e(TAG, "detect from plugin interface failed. result: " + barcodeRet);
            return assemblerResultCode(barcodeRet);
        }
    }

    /**
     * Produces {resultCode: 0, barcode: JSON text of the list} as a string, the form convertResult
     * reads back. On a JSONException the result is left null.
     */
    public AnnotateResult convertBarcodeResult(List<Barcode> barcodesList) {
        AnnotateResult annotateResult = new AnnotateResult();

        final Gson gson = GsonUtil.getGson();
        try {
            JSONObject object = new JSONObject();
            object.put("resultCode", 0);
            object.put("barcode", gson.toJson(barcodesList));
            annotateResult.setResult(object.toString());
        } catch (JSONException exp) {
            HiAILog.e(TAG, "convertBarcodeResult convert json error: " + exp.getMessage());
            annotateResult.setResult(null);
        }
        return annotateResult;
    }
}
