/*
 * Base class for the vision engines that sends each call to one of two backends. The static init
 * picks the backend for every instance: a plugin service, or a legacy bound service reached
 * through HwVisionManager. prepare and release go to the legacy service when the plugin flag is
 * off or mPrivatePluginServiceFlag is set. Otherwise they go to the plugin path, which uses
 * process mode 1 to get an engine binder and any other mode to build the engine reflectively from
 * a remote class loader. Calls must run in order: init, then prepare, then getAsyncResult, and
 * release at the end. getTargetBitmap sets the scale factors that getScaleX and getScaleY report
 * afterwards.
 */
package com.huawei.hiai.vision.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.hiai.common.AIRuntimeException;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.BitmapUtil;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.Reflect;
import com.huawei.hiai.vision.internal.HwVisionManager;
import com.huawei.hiai.vision.internal.HwVisionManagerPlugin;
import com.huawei.hiai.vision.visionkit.IHwVisionService;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.BitmapUtils;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.ErrorResult;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视觉引擎基类
 */
public abstract class VisionBase {
    private static final String TAG = "VisionBase";

    /**
     * 功能: 设置图片放大或缩小的倍数，初始值为1
     */
    protected static final float INIT_SCALE = 1.0f;

    /**
     * 功能: VisionBase的gson实例
     */
    protected static Gson mGson = new Gson();

    /**
     * 功能: PluginService是否初始化成功
     */
    protected static boolean sPluginServiceFlag = false;

    /**
     * 像素上限，约为20M
     */
    protected static final int PICEL_LIMIT = 20000000;

    /**
     * 最小宽度
     */
    private static final int MIN_WIDTH = 64;

    /**
     * 最小高度
     */
    private static final int MIN_HEIGHT = 64;

    /**
     * Milliseconds initVisionService waits for the compatible connection callback, and a blocking
     * detect without a limit of its own waits for the engine's answer.
     */
    protected static final int MAX_DETECT_TIME = 5000;

    /**
     * 调用 {@link HwVisionManager} 接口的连接状态回调
     */
    protected static ConnectionCallback sConnectionCallback = null;

    /**
     * 视觉引擎服务
     */
    protected IHwVisionService service = null;

    /**
     * 引擎信息
     */
    protected EngineInfo mEngineInfo = null;

    /**
     * 视觉服务管理器
     */
    private static HwVisionManager sHwVisionManager;

    /**
     * Engine proxy that prepareNewOutMode sets for process mode 1; releaseNew and getAsyncResult
     * use it in that mode, and it stays null until then.
     */
    protected IHiAIVisionEngine mEngine;

    /**
     * Reflective handle on the engine class loaded through the plugin's class loader for the other
     * process modes; it is driven by method name ("init", "prepare", "getAbility", "release",
     * "run").
     */
    protected Reflect mReflect;

    /**
     * 引擎是否初始化，true表示已初始化，false表示未初始化
     */
    protected boolean mIsPrepared;

    /**
     * Ability bundle that a plugin-path prepare returns; getEngineInfo reads "engine_version" and
     * getTargetBitmap reads the fix_ and max_ size keys. It stays null on the legacy path, where
     * getTargetBitmap returns the bitmap unchanged.
     */
    protected Bundle mAbility;

    /**
     * 为true时不走PluginService流程，使用存量服务
     */
    protected boolean mPrivatePluginServiceFlag = false;

    /**
     * Caller's context, used for the runtime permission check in getAvailability and the package
     * name passed by loadPlugin.
     */
    private Context mContext;

    /**
     * X轴图片放大或缩小的倍数
     */
    private float mScaleX = 1.0f;

    /**
     * Y轴图片放大或缩小的倍数
     */
    private float mScaleY = 1.0f;

    /**
     * Lock and condition shared only by initVisionService, which waits, and mCompatibleCallback,
     * which signals.
     */
    private Lock mLock = new ReentrantLock();

    private Condition mCondition = mLock.newCondition();

    /**
     * Only stores the context; no connection is made until prepare or initVisionService.
     */
    protected VisionBase(Context context) {
        mContext = context;
    }

    /**
     * 功能：全局初始化HwVision
     * 参数：context-上下文， callback-初始化结果回调
     * 返回：true-初始化成功 false-初始化失败
     */
    public static boolean init(Context context, ConnectionCallback callback) {
        // A null context fails with AIRuntimeException(201) before either manager is touched.
        if (context == null) {
            throw new AIRuntimeException(201);
        }
        // 判断PluginService是否初始化成功
        boolean isPluginServiceInit = HwVisionManagerPlugin.getInstance().init(context, callback);
        // Stored statically whichever backend wins; mCompatibleCallback forwards disconnects to
        // it.
        sConnectionCallback = callback;
        // Set on both paths, so that destroy and getVersionInfo have a manager after a plugin init.
        sHwVisionManager = HwVisionManager.getInstance();
        //pdk初始化失败，取存量接口
        if (!isPluginServiceInit) {
            // Legacy fallback: sPluginServiceFlag stays false, so prepare, release and
            // getAvailability take the legacy branches for every instance.
            return sHwVisionManager.init(context, callback);
        }
        // Static and shared by all instances; destroy leaves it as it is.
        sPluginServiceFlag = true;
        return true;
    }

    /**
     * 功能：兼容模式下连接视觉服务的回调
     */
    private ConnectionCallback mCompatibleCallback = new ConnectionCallback() {
        // The signal is sent from a new thread that takes mLock itself, which wakes a thread
        // blocked in initVisionService without holding the lock on the callback's own thread.
        @Override
        public void onServiceConnect() {
            HiAILog.d(TAG, "vision service connected");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mLock.lock();
                    try {
                        mCondition.signalAll();
                    } finally {
                        mLock.unlock();
                    }
                }
            }).start();
        }

        @Override
        public void onServiceDisconnect() {
            HiAILog.d(TAG, "vision service disconnected");
            // Passes the disconnect on to the callback the application gave to init.
            sConnectionCallback.onServiceDisconnect();
        }
    };

    /**
     * 功能：初始化视觉服务接口，并且等待接口完成
     * @param context 上下文
     * @return 是否初始化完成
     */
    protected boolean initVisionService(Context context) {
        // service is set by prepareService, so once a prepare has connected, no new wait is made.
        if (service != null) {
            return true;
        }
        sHwVisionManager = HwVisionManager.getInstance();
        // The compatible callback is registered here instead of the application's, so the connect
        // event goes to the signalling code above.
        boolean isServiceInit = sHwVisionManager.init(context, mCompatibleCallback);
        if (isServiceInit) {
            // 等待连接完成
            mLock.lock();
            try {
                // Waits at most MAX_DETECT_TIME (5000 ms) and returns on a signal, a timeout or an
                // interrupt. The result is taken from the manager's service state afterwards, not
                // from await's return value.
                mCondition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "connect service over wait");
            } finally {
                mLock.unlock();
            }
            // True only if the manager now holds a service binder, so a timeout before connection
            // gives false.
            return (sHwVisionManager.getHwVisionService() != null);
        } else {
            return false;
        }
    }

    /**
     * 功能 销毁视觉服务
     */
    public static void destroy() {
        // Tears down the plugin manager first and then the legacy one; init assigns
        // sHwVisionManager on both paths.
        HwVisionManagerPlugin.getInstance().destroy();
        sHwVisionManager.destroy();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the one static Gson instance shared by all engines.
     */
    public Gson getGson() {
        return mGson;
    }

    /**
     * 功能：获取功能服务版本号
     * @return 返回当前服务版本号
     */
    public String getVersionInfo() {
        // Works on the plugin path as well, because init always assigns sHwVisionManager.
        return sHwVisionManager.getVersionInfo();
    }

    /**
     * 功能：预加载引擎到内存，第一次识别前需要调用该接口
     * @return 返回调用状态
     */
    public int prepare() {
        // A repeated prepare returns 0 without calling the engine; only a release clears
        // mIsPrepared.
        if (mIsPrepared) {
            return 0;
        }
        // 未使能PluginService或使用私有兜底时，走存量服务；否则走PluginService能力
        if (!sPluginServiceFlag || mPrivatePluginServiceFlag) {
            // Legacy path: the subclass's engine type selects which engine the bound service
            // loads.
            int type = getEngineType();
            HiAILog.d(TAG, "prepare() engine type:" + type + "thread" + android.os.Process.myTid());
            // 连接引擎服务
            int result = prepareService();
            // 521 from prepareService is passed through unchanged, and service stays null.
            if (result == 521) {
                return 521;
            }
            int resultCode = -1;
            boolean ret = false;
            // Servers at API level 2 or higher return an int code from loadEngine; older ones
            // return a boolean from startEngine. For example, level 1 uses startEngine, and true
            // there gives 0.
            boolean usesLoadEngine = (2 <= sHwVisionManager.getCurrentServerAPILevel());
            try {
                if (usesLoadEngine) {
                    resultCode = service.loadEngine(type);
                } else {
                    ret = service.startEngine(type);
                }
            } catch (RemoteException e) {
                HiAILog.e(TAG, "Start engine error: " + e.getMessage());
                return -1;
            }
            if (usesLoadEngine) {
                // Codes 0, 601 and -2 pass through, and any other code becomes -1; only 0 marks
                // the engine prepared.
                if (resultCode == 0) {
                    mIsPrepared = true;
                    return 0;
                } else if (resultCode == 601) {
                    return 601;
                } else if (resultCode == -2) {
                    return -2;
                }
                return -1;
            }
            // On old servers the boolean becomes both the prepared flag and the code 0 or -1.
            mIsPrepared = ret;
            return ret ? 0 : -1;
        } else {
            // Plugin path; prepareNew sets mIsPrepared itself on success.
            return prepareNew();
        }
    }

    /**
     * 功能：连接引擎服务
     */
    protected int prepareService() {
        // Re-read on every prepare, so a reconnected manager's new binder replaces the cached one.
        service = sHwVisionManager.getHwVisionService();
        if (service == null) {
            HiAILog.e(TAG, "Bind service Failed.");
            return 521;
        }
        return 0;
    }

    /**
     * 功能：释放引擎内存，结束识别后需要调用该接口
     * @return 返回调用状态
     */
    public int release() {
        // 未使能PluginService或使用私有兜底时，走存量服务；否则走PluginService能力
        if (!sPluginServiceFlag || mPrivatePluginServiceFlag) {
            // Legacy release mirrors prepare's branch condition, so both calls must see the same
            // flags to reach the same backend.
            int type = getEngineType();
            HiAILog.d(TAG, "release() engine type:" + type + "thread" + android.os.Process.myTid());
            boolean result = false;
            try {
                // service is null if prepare never connected, and that gives 521 like a failed
                // bind.
                if (service == null) {
                    HiAILog.e(TAG, "Service disconnected : this.service is null ");
                    return 521;
                }
                result = service.stopEngine(type);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "Stop engine error " + e.getMessage());
                return 521;
            }
            // Cleared even when stopEngine returns false, so the next prepare will try to start
            // the engine again.
            mIsPrepared = false;
            return result ? 0 : -1;
        } else {
            return releaseNew();
        }
    }

    /**
     * 功能：获取引擎类型
     * @return 引擎类型
     */
    protected abstract int getEngineType();

    /**
     * 功能：组装错误码到JSONObject
     * @param errorCode 错误码
     */
    public JSONObject assemblerResultCode(int errorCode) {
        // Builds {"resultCode": errorCode}, the shape getResultCode reads; for example, 200
        // round-trips to 200.
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", errorCode);
        } catch (JSONException e) {
            HiAILog.e(TAG, "assembler Result Code error");
        }
        return result;
    }

    /**
     * 功能：给应用程序的callback回调的错误信息
     * @param error ErrorCode错误码
     * @param callback 回调接口
     */
    protected void onDetectedError(int error, IVisionCallback callback) {
        // A null callback gets only a log entry; the error is dropped.
        if (callback == null) {
            HiAILog.e(TAG, "onDetectedError cb is null");
            return;
        }
        ErrorResult errorResult =  new ErrorResult(error);
        try {
            callback.onDetectedError(errorResult);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "RemoteException " + e.getMessage());
        }
    }

    /**
     * 功能：获取引擎调用返回的Result code
     * @param result Result对象
     * @return 错误码
     */
    public int getResultCode(JSONObject result) {
        // Returns -1 for a null object, a missing key, or a value that getInt cannot convert, such
        // as "abc".
        if (result == null) {
            HiAILog.e(TAG, "getResultCode object is null ");
            return -1;
        }
        if (!result.has("resultCode")) {
            HiAILog.e(TAG, "getResultCode no result code ");
            return -1;
        } else {
            try {
                return result.getInt("resultCode");
            } catch (JSONException e) {
                HiAILog.e(TAG, "getResultCode json error");
            }
        }
        return -1;
    }

    /**
     * 功能： 对输入帧的校验
     * @param frame Frame对象
     * @return 错误码
     */
    public int checkFrame(Frame frame) {
        // 201 when the frame is null or has neither a non-empty file path nor a bitmap. Otherwise
        // the result only tells whether a resize is needed (211) or not (210); no sizes are
        // checked.
        if (frame == null || (TextUtils.isEmpty(frame.getFilePath()) && frame.getBitmap() == null)) {
            HiAILog.e(TAG, "Input frame or bitmap is null");
            return 201;
        }
        if (frame.isNeedResize()) {
            return 211;
        } else {
            return 210;
        }
    }

    /**
     * 功能： 对输入帧的校验
     * @param frame Frame对象
     * @return 错误码
     */
    public int checkFrameLP(Frame frame) {
        // Same as checkFrame, plus a minimum-size check on frames that need no resize.
        if (frame == null || (TextUtils.isEmpty(frame.getFilePath()) && frame.getBitmap() == null)) {
            HiAILog.e(TAG, "Input frame or bitmap is null");
            return 201;
        }
        if (frame.isNeedResize()) {
            return 211;
        } else {
            // A file path that cannot be decoded leaves no bitmap to check.
            if (frame.getBitmap() == null) {
                // A frame with only a file path whose bitmap is null fails here with 201.
                HiAILog.e(TAG, "Input frame or bitmap is null");
                return 201;
            }
            // 图片大小校验：宽高均不小于最小值
            if(frame.getBitmap().getHeight() >= MIN_HEIGHT && frame.getBitmap().getWidth() >= MIN_WIDTH) {
                // Both sides must be at least 64; for example, a 64x63 bitmap gives 200.
                return 210;
            } else {
                HiAILog.e(TAG, "check input: input image width or height < 64");
                return 200;
            }
        }
    }

    /**
     * 功能 对输入视频进行校验
     * @param video Video对象
     * @return 错误码
     */
    protected int checkVideo(Video video) {
        // Only a null path is rejected, so an empty path still passes with 210.
        if (video == null || video.getPath() == null) {
            HiAILog.e(TAG, "video file null");
            return 201;
        }
        return 210;
    }

    /**
     * Gets the code from the result's JSON string. The caller must pass a non-null annotateResult;
     * both buildImageResult overloads check this first.
     */
    private int getErrorCodeFromAnnotateResult(AnnotateResult annotateResult) {
        // 处理result 为null 的情况
        if (annotateResult.getResult() == null) {
            HiAILog.e(TAG, "getErrorCodeFromAnnotateResult result is null ");
            return -1;
        }
        //处理result 为空串的情况，此为老版本接口的问题
        if (annotateResult.getResult().length() == 0) {
            HiAILog.w(TAG, "old engine version,please check your rom version ");
            // An empty result string carries no code, so success is judged by whether a bitmap
            // came back: 0 if so, else -1.
            return (annotateResult.getBitmap() != null ? 0 : -1);
        } else {
            try {
                // Parses the string and reads "resultCode"; text that is not JSON gives -1.
                return getResultCode(new JSONObject(annotateResult.getResult()));
            } catch (JSONException e) {
                HiAILog.e(TAG, "setSuperResolutionResult convert json error");
                return -1;
            }
        }

    }

    /**
     * Passes the engine bitmap through unscaled; a null result becomes a null bitmap with -1.
     */
    protected ImageResult buildImageResult(AnnotateResult annotateResult) {
        if (annotateResult == null) {
            return new ImageResult(null, -1);
        }
        return new ImageResult(annotateResult.getBitmap(), getErrorCodeFromAnnotateResult(annotateResult));
    }

    /**
     * 功能： 转化为 ImageResult 输出
     * @param annotateResult AnnotateResult对象
     * @param frame Frame对象
     */
    protected ImageResult buildImageResult(AnnotateResult annotateResult, Frame frame) {
        if (annotateResult == null) {
            return new ImageResult(null, -1);
        }
        // Undoes the input downscale by dividing by the frame's scale. For example, scale 0.5 and
        // a 512x256 result give 1024x512, with the int cast truncating fractions.
        if (frame.isNeedResize() && annotateResult.getBitmap() != null) {
            float scale = frame.getScale();
            // A zero or negative scale would give bad target sizes, so it ends with code 200 and
            // no bitmap.
            if (scale <= 0) {
                HiAILog.e(TAG, "image resize scale is illegal");
                return new ImageResult(null, 200);
            }
            // A new bitmap is produced; the engine's bitmap is not recycled here.
            Bitmap bitmap = BitmapUtils.resizeBitmap(annotateResult.getBitmap(), (int)(annotateResult.getBitmap().getWidth()
                    / scale), (int)(annotateResult.getBitmap().getHeight() / scale), getConfig());
            return new ImageResult(bitmap, getErrorCodeFromAnnotateResult(annotateResult));
        } else {
            return new ImageResult(annotateResult.getBitmap(), getErrorCodeFromAnnotateResult(annotateResult));
        }
    }

    /**
     * 功能：获取引擎版本信息
     * @return 引擎版本信息
     */
    protected EngineInfo getEngineInfo() {
        // prepare runs first, which may load the engine. On a non-zero code, the previously cached
        // mEngineInfo (possibly null) is returned.
        int errorCode = prepare();
        if (errorCode == 0) {
            // 如果PluginService能力可用
            if (sPluginServiceFlag) {
                if (mAbility != null) {
                    // Bundle.getInt gives 0 when "engine_version" is missing.
                    int version = mAbility.getInt("engine_version");
                    mEngineInfo = new EngineInfo();
                    mEngineInfo.setVersion(version);
                } else {
                    HiAILog.e(TAG, "get engine info error, Ability is null");
                }
            } else {
                try {
                    // Legacy path: the bound service reports the info for this engine type.
                    mEngineInfo = service.getEngineInfo(getEngineType());
                } catch (RemoteException e) {
                    HiAILog.e(TAG, "get engine info, RemoteException: " + e.getMessage());
                }
            }
        }
        return mEngineInfo;
    }

    /**
     * 功能：释放原始Bitmap图像内存
     * @param frame Frame对象
     * @param bitmap Bitmap原图
     */
    protected void recyclerBitmap(Frame frame, Bitmap bitmap) {
        // Recycles only when the frame was resized and the bitmap is still live; otherwise the
        // bitmap is left to the caller.
        if (frame.isNeedResize() && (bitmap != null) && (!bitmap.isRecycled())) {
            bitmap.recycle();
        }
    }

    protected Bitmap.Config getConfig() {
        // Bitmap config used when buildImageResult scales results back; subclasses can override
        // it.
        return Bitmap.Config.ARGB_8888;
    }

    protected int getPicelLimit() {
        // Overridable pixel limit, 20000000 by default.
        return PICEL_LIMIT;
    }

    protected ClassLoader getRemoteClassLoader(int apiId) {
        return HwVisionManagerPlugin.getInstance().getRemoteClassLoader(apiId);
    }

    /**
     * Plugin path: 521 without a plugin service, -1 if isOpen fails, -2 when the plugin is not
     * open and the runtime permission is missing, else the installed check's code. Legacy path:
     * returns prepare's code.
     */
    public int getAvailability() {
        // 若PluginService能力使能，则返回该能力下的可用性;否则返回存量可用性
        if (sPluginServiceFlag) {
            IPluginService pluginService = getPluginService();
            if (pluginService == null) {
                HiAILog.e(TAG, "getAvailability, pluginService is null");
                return 521;
            }
            boolean isInstalled;
            try {
                // The subclass's API id selects which plugin is queried.
                isInstalled = pluginService.isOpen(getAPIID());
            } catch (RemoteException e) {
                HiAILog.e(TAG, "getAvailability, RemoteException: " + e.getMessage());
                return -1;
            }
            // Runtime permission checks exist only from API 23 (M), so older systems skip this
            // step.
            if (!isInstalled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkAppPermission = mContext.checkSelfPermission(
                        "com.huawei.hiai.permission.HIAIENGINE_START_COMPONENT");
                if (checkAppPermission != PackageManager.PERMISSION_GRANTED) {
                    return -2;
                }
            }
            int result = -1;
            try {
                // Stays -1 if the remote call throws.
                result = pluginService.checkPluginInstalled(getPluginRequest());
            } catch (RemoteException e) {
                HiAILog.e(TAG, "check pluginInstalled RemoteException: " + e.getMessage());
            }
            return result;
        } else {
            // PluginService不可用，回退到存量服务的prepare
            return prepare();
        }
    }

    /**
     * Starts a plugin install. With no plugin service the callback gets 521; a RemoteException is
     * only logged and the callback is not called.
     */
    public void loadPlugin(ILoadPluginCallback callback) {
        try {
            IPluginService pluginService = HwVisionManagerPlugin.getInstance().getPluginService();
            if (pluginService == null) {
                if (callback != null) {
                    callback.onResult(521);
                }
                HiAILog.e(TAG, "loadPlugin, pluginService is null");
                return;
            }
            // The request list comes from getPluginRequest, which is null unless a subclass
            // overrides it.
            pluginService.startInstallPlugin(getPluginRequest(), mContext.getPackageName(), callback);
        } catch (RemoteException e) {
             HiAILog.e(TAG, "startLoadPlugin error");
        }
    }

    /**
     * 获取依赖的外部组件信息
     * @return PluginRequest列表
     */
    protected List<PluginRequest> getPluginRequest() {
        // Default is no plugin dependencies; subclasses that need plugins override this.
        return null;
    }

    protected IPluginService getPluginService() {
        return HwVisionManagerPlugin.getInstance().getPluginService();
    }

    /**
     * Health binder that prepareNewInMode passes to the engine's reflective init.
     */
    protected IBinder getHealthService() {
        return HwVisionManagerPlugin.getInstance().getHealthService();
    }

    /**
     * Builds a context for the plugin's split, looked up by API id; returns null on any missing
     * piece or failure.
     */
    protected Context getRemoteContext(int apiId) {
        Context context = null;
        try {
            context = HwVisionManagerPlugin.getInstance().getRemoteContext();
            if (context == null) {
                HiAILog.e(TAG, "remoteContext is null");
                return null;
            }
            IPluginService pluginService = getPluginService();
            if (pluginService == null) {
                HiAILog.e(TAG, "getRemoteContext, pluginService is null");
                return null;
            }
            String pluginName = pluginService.getPluginName(apiId);
            // Context.createContextForSplit exists from API 26 and throws NameNotFoundException
            // for an unknown split, which is caught below.
            return context.createContextForSplit(pluginName);
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.e(TAG, "get split context error" + e.toString());
        } catch (RemoteException e) {
            HiAILog.e(TAG, "get split context error" + e.toString());
        }
        return null;
    }

    /**
     * Serializes with Gson and re-parses into a JSONObject. Anything that is not a JSON object
     * gives null; for example, a null argument serializes to "null", which JSONObject rejects.
     */
    public JSONObject convertResult(Object result) {
        try {
            return new JSONObject(GsonUtil.getGson().toJson(result));
        } catch (JSONException e) {
            HiAILog.e(TAG, "error convert result to json");
            return null;
        }
    }

    /**
     * 功能：根据业务获取ApiId
     *
     * @return ApiId
     */
    protected int getAPIID() {
        // Default API id 0; subclasses override it to select their plugin for isOpen,
        // getSplitBinder, the class loader and the split name.
        return 0;
    }

    /**
     * 功能：预处理出库图片: 设置顺序是先按照fix->max->原图来压缩
     * @param image 图片数据封装
     * @return 处理后的图片
     */
    protected Bitmap getTargetBitmap(VisionImage image) {
        // Without an ability bundle the bitmap is returned as is, and the scale factors keep their
        // values from the previous call.
        if (mAbility == null) {
            return image.getBitmap();
        }
        // Reset before each computation so a pass without resizing reports 1.
        mScaleX = 1f;
        mScaleY = 1f;
        Bitmap ret = image.getBitmap();
        int height = ret.getHeight();
        int width = ret.getWidth();
        // A bitmap with no pixels gives null, and the scale factors stay at 1.
        if (height <= 0 || width <= 0) {
            HiAILog.e(TAG, "get bitmap from VisionImage is invalid");
            return null;
        }

        // Bundle defaults to 0 for missing keys, which counts as unset.
        int targetHeight = mAbility.getInt("fix_height", 0);
        int targetWidth = mAbility.getInt("fix_width", 0);

        // 固定宽高的情况
        if (targetHeight > 0 && targetWidth > 0) {
            // Fixed size scales each axis independently without keeping the aspect ratio. For
            // example, 1000x500 to a fixed 200x200 gives scaleX 0.2 and scaleY 0.4.
            mScaleX = 1f * targetWidth / width;
            mScaleY = 1f * targetHeight / height;
            ret = BitmapUtil.resizeBitmap(image.getBitmap(), targetWidth, targetHeight);
            return ret;
        }

        // 最大约束的情况
        targetHeight = mAbility.getInt("max_height", 0);
        targetWidth = mAbility.getInt("max_width", 0);

        // The max bounds apply only when at least one is set and the image exceeds one of them.
        // An unset bound (0) leaves its axis at scale 1.
        if ((targetHeight > 0 || targetWidth > 0) && (height > targetHeight || width > targetWidth)) {
            // For example, bounds of 800x600 and a 1600x900 image give scaleX 0.5 and scaleY about
            // 0.667 before they are unified.
            mScaleX = targetWidth > 0 ? 1f * targetWidth / width : 1f;
            mScaleY = targetHeight > 0 ? 1f * targetHeight / height : 1f;

            // The smaller factor is used on both axes, so the aspect ratio is kept and both bounds
            // hold; in the example both become 0.5, giving 800x450.
            if (mScaleX > mScaleY) {
                mScaleX = mScaleY;
            } else {
                mScaleY = mScaleX;
            }

            targetWidth = (int) (image.getBitmap().getWidth() * mScaleX);
            // The dimensions are clamped to at least 1 pixel; for example, a 1000x2 image at 0.1
            // would give height 0, which becomes 1.
            targetWidth = targetWidth > 0 ? targetWidth : 1;
            targetHeight = (int) (image.getBitmap().getHeight() * mScaleY);
            targetHeight = targetHeight > 0 ? targetHeight : 1;
            ret = BitmapUtil.resizeBitmap(image.getBitmap(), targetWidth, targetHeight);

            return ret;
        }

        // Within the bounds or with no bounds set, the original bitmap is returned at scale 1.
        return ret;
    }

    /**
     * Meaningful only after getTargetBitmap; it is the factor from the original to the resized
     * width.
     */
    protected float getScaleX() {
        return mScaleX;
    }

    protected float getScaleY() {
        return mScaleY;
    }

    /**
     * The mode comes from the subclass's configuration: 1 selects the binder engine, and any other
     * value selects the reflective engine. The default null configuration gives -1.
     */
    private int prepareNew() {
        int errorCode = -1;
        VisionConfiguration visionConfiguration = getConfiguration();
        if (visionConfiguration == null) {
            HiAILog.e(TAG, "get visionConfiguration is null");
            return errorCode;
        }
        int mode = visionConfiguration.getProcessMode();
        if (mode == 1) {
            errorCode = prepareNewOutMode();
        } else {
            errorCode = prepareNewInMode();
        }
        // mIsPrepared is set only on 0; other codes leave it as it was.
        if (errorCode == 0) {
            mIsPrepared = true;
        }
        return errorCode;
    }

    /**
     * Returns 521 with no plugin service, 601 with no split binder, 500 when the proxy cannot be
     * made, and -1 on a RemoteException; otherwise it returns the engine's prepare code.
     */
    private int prepareNewOutMode() {
        HiAILog.d(TAG, "out mode prepare");
        int errorCode = -1;
        try {
            IPluginService pluginService = getPluginService();
            if (pluginService == null) {
                HiAILog.e(TAG, "prepareNewOutMode, pluginService is null");
                return 521;
            }
            // The split binder is looked up by this engine's API id.
            IBinder iBinder = pluginService.getSplitBinder(getAPIID());
            if (iBinder == null) {
                HiAILog.e(TAG, "get engine iBinder is null");
                return 601;
            }
            this.mEngine = IHiAIVisionEngine.Stub.asInterface(iBinder);
            if (mEngine == null) {
                HiAILog.e(TAG, "get engine asInterface is null");
                return 500;
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "out-built init and prepare error" + e.getMessage());
            return errorCode;
        }

        try {
            // If prepare throws, the code stays -1 and mAbility is unchanged. If only getAbility
            // throws, prepare's code is still returned.
            errorCode = mEngine.prepare();
            mAbility = mEngine.getAbility();
        } catch (RemoteException e) {
            HiAILog.e(TAG, "out-built prepare error" + e.getMessage());
        }
        return errorCode;
    }

    /**
     * Loads the engine class through the plugin's class loader, then calls init, prepare and
     * getAbility reflectively in that order.
     */
    private int prepareNewInMode() {
        HiAILog.d(TAG, "in mode prepare");
        int errorCode = -1;
        try {
            IPluginService pluginService = getPluginService();
            if (pluginService == null) {
                HiAILog.e(TAG, "pluginService is null");
                return 521;
            }
            HiAILog.d(TAG, "getRemoteClassLoader");
            ClassLoader classLoader = getRemoteClassLoader(getAPIID());
            if (classLoader == null) {
                HiAILog.e(TAG, "get engine model is null");
                return 601;
            }
            // The plugin service names the class to instantiate inside the remote class loader.
            String binderName = pluginService.getSplitBinderName(getAPIID());
            HiAILog.d(TAG, "getRemoteInstance");
            mReflect = Reflect.Builder.on(binderName, classLoader).create();
        } catch (RemoteException e) {
            HiAILog.e(TAG, "mix-built create error" + e.getMessage());
            return errorCode;
        } catch (ReflectiveOperationException e) {
            HiAILog.e(TAG, "mix-built create error" + e.getMessage());
            return errorCode;
        }

        HiAILog.d(TAG, "do in mode init");
        try {
            Context context = getRemoteContext(getAPIID());
            IBinder healthBinder = getHealthService();

            // Both the split context and the health binder must exist before the engine's init
            // runs; otherwise the result is 201.
            if (context == null || healthBinder == null) {
                HiAILog.e(TAG, "remote context or health service is null");
                return 201;
            }
            // The int cast unboxes init's return value; any non-zero code is returned without
            // calling prepare.
            int initResult = (int) mReflect.call("init",
                    new Class[]{IBinder.class, Context.class})
                    .invoke(new Object[]{healthBinder, context});
            if (initResult != 0) {
                return initResult;
            }
        } catch (ReflectiveOperationException e) {
            HiAILog.e(TAG, "mix-built init error" + e.getMessage());
            return errorCode;
        }

        try {
            // A reflective failure leaves -1, but getAbility is still tried below.
            errorCode = (int) mReflect.call("prepare", new Class[]{})
                    .invoke(new Object[]{});
        } catch (ReflectiveOperationException e) {
            HiAILog.e(TAG, "mix-built prepare error" + e.getMessage());
        }

        try {
            // Runs whatever code prepare returned, so mAbility can be set even when prepare
            // failed.
            mAbility = (Bundle) mReflect.call("getAbility", new Class[]{})
                    .invoke(new Object[]{});
        } catch (ReflectiveOperationException e) {
            HiAILog.e(TAG,"Failed to get ability in MODE_IN mode, error: " + e.getMessage());
        }
        return errorCode;
    }

    /**
     * Mode 0 releases the reflective engine, and any other mode releases the binder engine.
     */
    private int releaseNew() {
        int errorCode = -1;
        VisionConfiguration visionConfiguration = getConfiguration();
        if (visionConfiguration == null) {
            HiAILog.e(TAG, "get visionConfiguration is null");
            return errorCode;
        }
        if (visionConfiguration.getProcessMode() == 0) {
            if (mReflect == null) {
                // Returns -1 when no engine was built in this mode; mIsPrepared is left unchanged
                // in that case.
                return -1;
            }
            try {
                errorCode = (int) mReflect.call("release", new Class[]{})
                        .invoke(new Object[]{});
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG,"mix-built release error" + e.getMessage());
            }
        } else {
            if (mEngine == null) {
                return -1;
            }
            try {
                errorCode = mEngine.release();
            } catch (RemoteException e) {
                HiAILog.e(TAG,"out-built release error" + e.getMessage());
            }
        }
        // Cleared even when the release call failed, so the next prepare starts over.
        mIsPrepared = false;
        return errorCode;
    }

    public boolean getAsyncResult(Bundle bundle, int mode, IHiAIVisionCallback callback) {
        // Mode 1 uses mEngine, any other mode uses mReflect, so the mode must match the one
        // prepare used. In the reflective call the callback is passed as Object. Returns false
        // when the run call fails, since then no callback will come.
        if (mode == 1) {
            HiAILog.e(TAG, "out mode detect");
            try {
                mEngine.run(bundle, callback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built run error");
                return false;
            }
        } else {
            HiAILog.d(TAG, "in mode detect");
            try {
                mReflect.call("run", new Class[]{Bundle.class, Object.class})
                        .invoke(new Object[]{bundle, callback});
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error");
                return false;
            }
        }
        return true;
    }

    /**
     * Default is no configuration, so prepareNew and releaseNew return -1 unless a subclass
     * overrides this.
     */
    protected VisionConfiguration getConfiguration() {
        return null;
    }
}
