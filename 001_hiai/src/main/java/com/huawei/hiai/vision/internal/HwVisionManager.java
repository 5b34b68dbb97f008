/*
 * Keeps one process-wide binding to the engine's legacy vision service and forwards connect and
 * disconnect events to the most recent callback. init starts the bind, the ServiceConnection
 * stores or clears the service proxy, and destroy unbinds and reports the disconnect itself. The
 * engine's package info, read for the version name and API level, comes from the context stored by
 * init or, before any bind, from HwVisionManagerPlugin's engine context.
 */
package com.huawei.hiai.vision.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.visionkit.IHwVisionService;

/**
 * 存量视觉服务的连接管理
 */
public class HwVisionManager {
    private static final String TAG = "HwVisionManager";

    private static final String ENGINE_PACKAGE = "com.huawei.hiai";

    private static final String VISION_SERVICE_ACTION = "com.huawei.hiai.vision.visionkit.IHwVisionService";

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static HwVisionManager sInstance;

    private Context mContext;

    private ConnectionCallback mCallback;

    private IHwVisionService mService;

    private boolean mIsBound;

    /**
     * Android delivers these callbacks on the main thread after a successful bindService; they are
     * the only place mService receives a proxy.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            HiAILog.d(TAG, "onServiceConnected");
            mService = IHwVisionService.Stub.asInterface(binder);
            if (mCallback != null) {
                mCallback.onServiceConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            HiAILog.d(TAG, "onServiceDisconnected");
            mService = null;
            if (mCallback != null) {
                mCallback.onServiceDisconnect();
            }
        }
    };

    private HwVisionManager() {
    }

    /**
     * 获取单例
     *
     * @return HwVisionManager
     */
    public static synchronized HwVisionManager getInstance() {
        if (sInstance == null) {
            sInstance = new HwVisionManager();
        }
        return sInstance;
    }

    /**
     * 绑定视觉服务，连接结果通过callback通知
     *
     * @param context 上下文
     * @param callback 连接状态回调
     * @return 是否发起绑定或已连接
     */
    public synchronized boolean init(Context context, ConnectionCallback callback) {
        // Each call replaces the stored callback, so only the latest caller hears later connection
        // events.
        mCallback = callback;
        // Already connected: report it at once, synchronously, and skip binding.
        if (mService != null) {
            if (callback != null) {
                callback.onServiceConnect();
            }
            return true;
        }
        // A bind is pending, so the callback stored above is told when onServiceConnected runs.
        if (mIsBound) {
            return true;
        }
        // The application context outlives an Activity caller, so the binding and the stored
        // context do not hold that component.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(VISION_SERVICE_ACTION);
        intent.setPackage(ENGINE_PACKAGE);
        try {
            // A false return or a SecurityException leaves mIsBound false, so a later init retries
            // the bind.
            mIsBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            HiAILog.e(TAG, "bind vision service error: " + e.getMessage());
        }
        return mIsBound;
    }

    /**
     * 获取视觉服务，未连接时为null
     *
     * @return IHwVisionService
     */
    public IHwVisionService getHwVisionService() {
        return mService;
    }

    /**
     * 解绑视觉服务
     */
    public synchronized void destroy() {
        if (mIsBound) {
            // unbindService does not trigger onServiceDisconnected, so the disconnect is reported
            // by hand below.
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
        if (mService != null) {
            mService = null;
            if (mCallback != null) {
                mCallback.onServiceDisconnect();
            }
        }
    }

    /**
     * 获取引擎应用的版本名
     *
     * @return 版本名，未安装时为null
     */
    public String getVersionInfo() {
        PackageInfo info = getEnginePackageInfo();
        return info == null ? null : info.versionName;
    }

    /**
     * 获取服务的API级别，取自引擎应用的版本号
     *
     * @return API级别
     */
    public int getCurrentServerAPILevel() {
        PackageInfo info = getEnginePackageInfo();
        // Integer division keeps the digits above the last eight: versionCode 1100300000 gives 11,
        // and missing package info gives 0.
        return info == null ? 0 : info.versionCode / 100000000;
    }

    private PackageInfo getEnginePackageInfo() {
        // Before a legacy bind, the engine is reached through the plugin service's context.
        Context context = mContext != null ? mContext : HwVisionManagerPlugin.getInstance().getRemoteContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(ENGINE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.e(TAG, "engine package not found");
            return null;
        }
    }
}
