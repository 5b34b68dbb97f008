package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.image.entity.ShopSign;
import com.huawei.hiai.vision.visionkit.image.entity.ShopSignConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides shop sign detection APIs.
 *
 * <p>You must obtain a ShopSignDetector instance and set a configuration with
 * {@link #setShopSignConfiguration(ShopSignConfiguration)} before running detection.
 * </p>
 *
 */
public class ShopSignDetector extends VisionBase {
    private static final String TAG = "ShopSignDetector";

    /**
     * Stays null until setShopSignConfiguration is called. While it is null, detect returns 200
     * without calling the service.
     */
    private ShopSignConfiguration mConfiguration;

    /**
     * Constructor.
     *
     * @param context Context
     */
    public ShopSignDetector(Context context) {
        super(context);
    }

    @Override
    public int getEngineType() {
        // The same value is used as the detect type of the Feature built in detect.
        return 131098;
    }


    /**
     * Runs the shop sign detection algo.
     *
     * <p>If the call is successful, the detection result is returned as JSON.</p>
     * <p>If a call fails, a JSON object holding the error code is returned. Detection fails if
     * no configuration has been set.</p>
     *
     * @param frame    Input frame
     * @param callback Callback used to transfer results in asynchronous mode
     * @return Detection result or error message.
     */
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        CVLog.d(TAG, "detect");
        int checkframeResult = checkFrame(frame);
        Bitmap bitmap;
        // A checkFrame result of 211 selects the target bitmap and 210 the raw bitmap. Other codes
        // return immediately as error JSON.
        if (211 == checkframeResult) {
            bitmap = frame.getTargetBitmap();
        } else if (210 != checkframeResult){
            return assemblerResultCode(checkframeResult);
        } else {
            bitmap = frame.getBitmap();
        }

        // The engine must be prepared before detection. On failure the bitmap is recycled before
        // returning.
        int status = prepare();
        if (0 != status) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        }
        Gson gson = getGson();

        try {
            Feature feature = new Feature();
            feature.addDetectType(131098);
            // The configuration is required and is sent to the engine as JSON parameters.
            if (null != mConfiguration) {
                feature.setParameters(gson.toJson(mConfiguration));
                AnnotateResult result = service.visionDetectImage(bitmap, feature, callback);
                // The bitmap is recycled as soon as the remote call returns, so both result
                // branches below have already released it.
                recyclerBitmap(frame, bitmap);

                if (null != result && null != result.getResult()) {
                    return new JSONObject(result.getResult());
                } else {
                    CVLog.e(TAG, "detect error: result is null");
                    return assemblerResultCode(101);
                }
            } else {
                CVLog.e(TAG, "mConfiguration IS NULL,please setShopSignConfiguration");
                return assemblerResultCode(200);
            }
        } catch (RemoteException e) {
            CVLog.e(TAG, "convert json error: " + e.getMessage());
        } catch (JSONException e) {
            CVLog.e(TAG, "convert json error: " + e.getMessage());
         }
        // Reached only after a RemoteException or JSONException.
        recyclerBitmap(frame, bitmap);
        return assemblerResultCode(101);
    }

    /**
     * Parses the returned JSON string to obtain a List of {@link ShopSign} object.
     *
     * @param jsonObject JSONObject
     * @return List
     */
    public List<ShopSign> convertResult(JSONObject jsonObject) {
        // Returns null for a null object, a missing "ShopSigns" key (case-sensitive) or a JSON
        // error.
        if (null == jsonObject) {
            CVLog.e(TAG, "convertResult object is null ");
            return null;
        } else if (!jsonObject.has("ShopSigns")) {
            CVLog.e(TAG, "convertResult no shopSign result ");
            return null;
        }
        Gson gson = getGson();
        try {
            String shopSigns = jsonObject.getString("ShopSigns");
            if (null != shopSigns) {
                // The TypeToken keeps the element type. A plain List.class would leave Gson
                // producing generic maps instead of ShopSign objects.
                return gson.fromJson(shopSigns,
                       new TypeToken<List<ShopSign>>(){}.getType());
            } else {
                CVLog.d(TAG,"There is no value in the object(result)");
                return null;
            }
        } catch(JSONException e) {
            CVLog.e(TAG,"get json string error: " + e.getMessage());
        }
        return null;
    }

    /**
     * set shopsign config.
     *
     * @param cfg ShopSignConfiguration
     */
    public void setShopSignConfiguration(ShopSignConfiguration cfg){
        // Can be replaced at any time. Passing null makes later detect calls return 200 again.
        mConfiguration = cfg;
    }

}
