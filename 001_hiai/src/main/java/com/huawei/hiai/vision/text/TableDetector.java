/*
 * Detects tables in an image and returns them as JSON or as a Table. When the inherited plugin
 * service flag is set, the Frame-based detect hands off to detectNew. detectNew calls the
 * VisionImage-based detect and wraps the Table as JSON under table_content. When the flag is
 * clear, the VisionImage-based detect goes to detectOld, which calls the Frame-based detect and
 * decodes its JSON with convertResult. On the plugin path, a per-call lock, condition and code
 * array let a synchronous caller wait for the engine callback. The setters keep two configuration
 * objects in step.
 */
package com.huawei.hiai.vision.text;

import android.content.Context;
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
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.text.config.TableConfiguration;
import com.huawei.hiai.vision.visionkit.text.config.VisionTableConfiguration;
import com.huawei.hiai.vision.visionkit.text.table.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  table detection based on the HiAI OCR ability
 */
public class TableDetector extends VisionBase {
    private static final String TAG = TableDetector.class.getSimpleName();

    /**
     * Upper bound in milliseconds (60 s) that a synchronous plugin detect waits for the engine
     * callback before returning 102.
     */
    private static final int MAX_DETECT_TIME = 60000;

    /**
     * These two fields hold one set of settings in two forms. mTableConfiguration supplies the
     * engine type and the JSON parameters of the Frame path. mVisionConfiguration supplies the
     * Bundle and process mode of the plugin path. Both setters replace the two together.
     */
    private TableConfiguration mTableConfiguration;
    private VisionTableConfiguration mVisionConfiguration;

    /**
     * Scale factors of the last downscale done by getTableBitmap. They stay 1.0 until an image
     * larger than the engine limits is shrunk, and keep the last value afterwards.
     */
    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;

    /**
     * TableDetector constructor
     *
     *  note TableDetector Constructor
     * @param context Context of current Activity
     */
    public TableDetector(Context context) {
        super(context);
        // The default table configuration and a vision configuration from an empty builder are
        // built separately here, not converted from each other.
        mTableConfiguration = new TableConfiguration();
        mVisionConfiguration = new VisionTableConfiguration.Builder().build();
    }

    /**
     * TableDetector constructor
     *
     * @param context Context of current Activity
     * @param visionTableConfiguration VisionTableConfiguration configuration for table detector
     */
    public TableDetector(Context context, VisionTableConfiguration visionTableConfiguration) {
        super(context);
        // The given vision configuration is stored as is while the table configuration stays
        // default, so getEngineType reports the default until a setter is called.
        this.mVisionConfiguration = visionTableConfiguration;
        mTableConfiguration = new TableConfiguration();
    }

    @Override
    public int getEngineType() {
        // The engine type comes from the table configuration, not from the vision configuration.
        return mTableConfiguration.getEngineType();
    }

    /**
     * detect detect text for table after prepare data
     *
     * @param frame Frame data for table detector
     * @param cb Callback for receiving the results of table detector
     * @return code JSONObject callback after engine running
     *
     *  note************************start table detect
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback cb){
        HiAILog.d(TAG, "Table detect");
        // A missing frame or bitmap returns code 201 before the engine is started.
        if (frame == null || frame.getBitmap() == null) {
            HiAILog.e(TAG, "Input frame is null");
            return assemblerResultCode(201);
        }

        // checkFrame decides which bitmap to send: 211 selects the frame's target bitmap, 210 the
        // original bitmap, and any other status is returned to the caller as the result code.
        int prepareBitmapStatus = checkFrame(frame);
        android.graphics.Bitmap bitmap;
        if (prepareBitmapStatus == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (prepareBitmapStatus == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(prepareBitmapStatus);
        }

        // The engine must be prepared before either path runs. On failure the chosen bitmap is
        // passed to recyclerBitmap and the prepare status is returned.
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        }

        // note 判定是否走后台检测流程
        if (sPluginServiceFlag) {
            // With the plugin flag set, detection runs through detectNew, which calls the
            // VisionImage detect synchronously; the callback cb is not used on this path.
            return detectNew(frame);
        }

        try {
            Gson gson = getGson();
            // The feature names the engine type and carries the whole table configuration,
            // serialized by Gson, as its parameters string.
            Feature feature = new Feature();
            feature.addDetectType(mTableConfiguration.getEngineType());
            feature.setParameters(gson.toJson(mTableConfiguration));
            // The service returns the engine result as a JSON string; a null result falls through
            // to code 101.
            AnnotateResult annotateResult = service.visionDetectTexts(bitmap, feature, cb);
            if (annotateResult != null) {
                recyclerBitmap(frame, bitmap);
                return new JSONObject(annotateResult.getResult());
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error: " + e.getMessage());
        }
        // Reached on a null result, a RemoteException or a JSONException: the bitmap is recycled
        // and code 101 returned.
        recyclerBitmap(frame, bitmap);
        return assemblerResultCode(101);
    }

    /**
     * convert result, and convert result to Table
     *
     * @param result JSONObject result of table detector api
     * @return Table Table detector result
     *
     *  note************************convert result, and convert result to Table
     */
    public Table convertResult(JSONObject result) {
        // Returns null for a null input, a missing table_content key or a JSONException; otherwise
        // Gson parses the string under table_content into a Table.
        if (result == null) {
            HiAILog.e(TAG, "JSONObject is null");
            return null;
        }
        if (!result.has("table_content")){
            HiAILog.e(TAG, "convertResult no common text result ");
            return null;
        }

        Gson gson = getGson();
        try {
            // detectNew writes this same key, so results from both the plugin and non-plugin paths
            // decode here.
            String jsonString = result.getString("table_content");
            if (jsonString == null) {
                HiAILog.d(TAG, "There is no table in the object(result)");
                return null;
            }
            return gson.fromJson(jsonString, new TypeToken<Table>() {}.getType());
        } catch (JSONException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
            return null;
        }
    }

    /**
     * setTableConfiguration set table configuration, which engine to use
     *
     * @param tableConfiguration Config which include engine type
     */
    @Deprecated
    public void setTableConfiguration(TableConfiguration tableConfiguration) {
        // A null configuration is ignored and both stored configurations keep their previous
        // values.
        if (tableConfiguration == null) {
            HiAILog.e(TAG, "setCardConfiguration null == cardConfiguration");
            return;
        }
        this.mTableConfiguration = tableConfiguration;
        // The vision configuration is rebuilt from the table configuration so the plugin path uses
        // the same settings as the Frame path.
        this.mVisionConfiguration = VisionTableConfiguration.fromTableConfiguration(tableConfiguration);
    }

    /**
     * setVisionConfiguration set table configuration, which engine to use
     *
     * @param visionTableConfiguration Config which include engine type
     */
    public void setVisionConfiguration(VisionTableConfiguration visionTableConfiguration) {
        this.mVisionConfiguration = visionTableConfiguration;
        // This is the reverse conversion of setTableConfiguration: the table configuration, and
        // with it the engine type, is derived from the vision configuration.
        this.mTableConfiguration = VisionTableConfiguration.toTableConfiguration(visionTableConfiguration);
    }

    /**
     * detect table detect API
     *
     * @param image Input image of detect
     * @param result Result of detect
     * @param visionCallBack Callback for receiving the result
     * @return int table detector API result code
     *
     *  detect detect text for table plugin service in table service
     */
    public int detect(VisionImage image, Table result, VisionCallback<Table> visionCallBack) {
        HiAILog.d(TAG, "detect text in plugin");
        // By precedence this is image == null || (result == null && visionCallBack == null). The
        // call needs a result holder or a callback, so having neither returns 201.
        if (image == null || result == null && visionCallBack == null) {
            return 201;
        }

        // An image without a bitmap returns 200.
        if (!checkImage(image)) {
            return 200;
        }

        // 未启用插件服务时走非插件接口
        if (!sPluginServiceFlag) {
            // Without the plugin service the call goes to detectOld, which uses the Frame-based
            // detect; prepare then runs inside that method.
            return detectOld(image, result, visionCallBack);
        }

        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }

        // A non-null callback makes the call asynchronous: it returns 700 right after dispatch and
        // the result arrives through the callback. Otherwise the thread waits below.
        boolean isAsync = visionCallBack != null;

        // The lock, condition and one-element code array (-1 until answered) are created per call
        // and shared with the callback, which writes the code and then signals.
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        final int[] resultCodeArr = {-1};

        // Shared with the callback, which fills it in onResult; in synchronous mode it is copied
        // into the caller's result.
        final Table asyncResult = new Table();

        Bundle param = mVisionConfiguration.getParam();
        // The width and height are taken from the caller's bitmap before any scaling, so the
        // bundle holds the input size even when bitmap_input is smaller.
        setWidthAndHeight(image, param);

        // 处理模式为1时按能力上限缩放图片，否则使用原图
        android.graphics.Bitmap targetBitmap = mVisionConfiguration.getProcessMode() ==
                1 ? getTableBitmap(image) : image.getBitmap();

        // The bitmap travels to the engine inside the configuration's parameter bundle.
        param.putParcelable("bitmap_input", targetBitmap);

        IHiAIVisionCallback cvCallback = getVisionCallback(
                asyncResult, visionCallBack, callbackLock, condition, resultCodeArr);

        HiAILog.d(TAG, "target bitmap is " + targetBitmap.getWidth() + " * " + targetBitmap.getHeight());
        // A false return means the request was not dispatched, so 101 is returned and no callback
        // is awaited.
        if (!getAsyncResult(param, mVisionConfiguration.getProcessMode(), cvCallback)) {
            return 101;
        }

        // 同步调用后续流程，由异步改为同步操作时的等待
        if (!isAsync) {
            callbackLock.lock();
            try {
                // The waiting thread blocks, only while no answer has come, for at most
                // MAX_DETECT_TIME. A timeout or an interrupt returns 102.
                if (resultCodeArr[0] == -1 && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    return 102;
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            } finally {
                callbackLock.unlock();
            }
            // A non-zero code here is the error code that onError stored.
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }
            // 异步接口请求成功, 此处无需判空, 一定会有值
            result.setTable(asyncResult);
            return 0;
        }

        return 700;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // A single plugin request is built for this detector's API ID.
        PluginRequest pluginRequest = new PluginRequest(this.getAPIID());
        List<PluginRequest> pluginList = new ArrayList<>(1);
        pluginList.add(pluginRequest);
        return pluginList;
    }

    @Override
    protected int getAPIID() {
        return 659496;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        // Returns the vision configuration that the constructors and setters maintain.
        return mVisionConfiguration;
    }

    private boolean checkImage(VisionImage image) {
        return image != null && image.getBitmap() != null;
    }

    /**
     * Builds the engine callback that ties one detect call to its caller. onResult converts the
     * Bundle to a Table and stores it in asyncResult. It then forwards it to the caller's callback
     * or, in synchronous mode, sets code 0 and signals. onError either forwards the code or stores
     * it and signals. Signalling is done holding callbackLock, so the waiter in detect reads the
     * code after it wakes.
     */
    private IHiAIVisionCallback getVisionCallback(final Table asyncResult, final VisionCallback<Table> visionCallBack,
                                                  final Lock callbackLock, final Condition condition,
                                                  final int[] resultCodeArr) {
        final boolean isAsync = visionCallBack != null;
        IHiAIVisionCallback cvCallback = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle result) throws RemoteException {
                HiAILog.d(TAG, "onResult");

                // The converted table is copied into the shared asyncResult, so the caller's
                // callback receives that same object.
                Table localResult = Table.fromBundle(result);
                asyncResult.setTable(localResult);
                if (isAsync) {
                    visionCallBack.onResult(asyncResult);
                } else {
                    // 唤醒wait的任务
                    callbackLock.lock();
                    try {
                        // 执行成功，给它赋值成功码
                        resultCodeArr[0] = 0;
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                HiAILog.d(TAG, "onError");
                if (isAsync) {
                    visionCallBack.onError(errorCode);
                } else {
                    // 执行错误信息写到数组中，通知是哪个错误码
                    resultCodeArr[0] = errorCode;

                    // 如果失败，也唤醒wait的任务
                    callbackLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        callbackLock.unlock();
                    }
                }
            }

            // Info messages from the engine are ignored.
            @Override
            public void onInfo(Bundle bundle)  throws RemoteException {}
        };
        return cvCallback;
    }

    /**
     * detectOld 非service的检测方式
     *
     * @param image 入图数据
     * @param result 回图结果
     * @param visionCallBack 回调实现
     * @return 返回code
     *  note************************detect text for table non-plugin service
     */
    private int detectOld(VisionImage image, Table result, VisionCallback<Table> visionCallBack) {
        // The image bitmap is wrapped in a Frame so the deprecated JSON detect can run; no
        // callback is passed there.
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        JSONObject tableJSONObject = detect(frame, null);
        // The code is read back out of the returned JSON by the inherited getResultCode.
        int code = getResultCode(tableJSONObject);

        // Errors go to the callback when one is given and are also returned.
        if (code != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + code);
            if (visionCallBack != null) {
                visionCallBack.onError(code);
                return code;
            }

            return code;
        } else {
            HiAILog.i(TAG, "detect from non-plugin interface successfully");
            // On success with a callback, the converted Table goes to the callback and the method
            // falls through to return 0; without one it is stored in result.
            if (visionCallBack != null) {
                visionCallBack.onResult(convertResult(tableJSONObject));
            } else {
                result.setTable(convertResult(tableJSONObject));
                return code;
            }
        }

        return 0;
    }

    /**
     * detectNew 插件服务方式 表格识别的检测
     *
     * @param frame 入图数据
     * @return 回图结果
     *
     *  note************************detect text for table in plugin service
     */
    private JSONObject detectNew(Frame frame) {
        // Runs the plugin detect synchronously by passing a null callback, then wraps the Table as
        // JSON so the Frame-based detect can return it.
        Table table = new Table();

        VisionImage image = VisionImage.fromBitmap(frame.getBitmap());
        int resultCode = detect(image, table, null);

        if (resultCode == 0) {
            JSONObject tableResultJSON = new JSONObject();
            try {
                tableResultJSON.put("resultCode", 0);
                // The Table is serialized under table_content next to resultCode 0, the same shape
                // that convertResult reads.
                tableResultJSON.put("table_content", GsonUtil.getGson().toJson(table));
                return tableResultJSON;
            } catch (JSONException e) {
                HiAILog.e(TAG, "detectNew interface convert result to json object error");
                return assemblerResultCode(resultCode);
            }
        } else {
            return assemblerResultCode(resultCode);
        }
    }

    /**
     * setWidthAndHeight 设置图片大小
     *
     * @param image 入图数据
     * @param param 回图结果
     *
     *  note************************setWidthAndHeight in bundle for plugin
     */
    private void setWidthAndHeight(VisionImage image, Bundle param) {
        param.putInt("origin_width", image.getBitmap().getWidth());
        param.putInt("origin_height", image.getBitmap().getHeight());
    }

    /**
     * getTableBitmap 处理插件表格能力的图片
     *
     * @param image 入图数据
     * @return 回图结果
     */
    private android.graphics.Bitmap getTableBitmap(VisionImage image) {
        // Shrinks the bitmap to fit the engine limits max_height and max_width from mAbility,
        // keeping the aspect ratio. The original is returned when there is no ability data, no
        // positive limit, or the image already fits.
        android.graphics.Bitmap targetBitmap = image.getBitmap();
        if (mAbility != null) {
            int maxHeight = mAbility.getInt("max_height");
            int maxWidth = mAbility.getInt("max_width");

            if (maxHeight > 0 || maxWidth > 0) {
                if (targetBitmap.getHeight() > maxHeight || targetBitmap.getWidth() > maxWidth) {
                    mScaleX = (float) maxWidth / (float) targetBitmap.getWidth();
                    mScaleY = (float) maxHeight / (float) targetBitmap.getHeight();

                    // The smaller factor is used on both axes so the result fits both limits.
                    // Example: 4000 x 3000 with limits 2000 x 2000 gives scaleX 0.5 and scaleY
                    // about 0.667; both become 0.5, giving 2000 x 1500.
                    if (mScaleX > mScaleY) {
                        mScaleX = mScaleY;
                    } else {
                        mScaleY = mScaleX;
                    }

                    int localWidth = (int) (mScaleX * (float) targetBitmap.getWidth());
                    // Each side is kept at least 1 pixel, since truncation can yield 0 and
                    // createScaledBitmap needs positive sizes.
                    localWidth = localWidth > 0 ? localWidth : 1;
                    int localHeight = (int) (mScaleY * (float) targetBitmap.getHeight());
                    localHeight = localHeight > 0 ? localHeight : 1;
                    targetBitmap = android.graphics.Bitmap.createScaledBitmap(targetBitmap, localWidth,
                            localHeight, true);
                }
            }
        }
        return targetBitmap;
    }
}
