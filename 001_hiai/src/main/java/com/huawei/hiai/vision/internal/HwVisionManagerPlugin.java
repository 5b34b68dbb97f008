/*
 * Keeps one process-wide binding to the engine's plugin service, made only when the installed
 * engine's versionCode reaches the plugin threshold. Beside the service proxy it keeps the raw
 * binder, and through the engine's package context it resolves the class loader of the split
 * holding a capability's plugin, whose name it asks the service for. The context stored by init
 * also backs getRemoteContext, which HwVisionManager falls back on before its own bind.
 */
package com.huawei.hiai.vision.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.ConnectionCallback;

/**
 * 插件化视觉服务（PluginService）的连接管理
 */
public class HwVisionManagerPlugin {
    private static final String TAG = "HwVisionManagerPlugin";

    private static final String ENGINE_PACKAGE = "com.huawei.hiai";

    private static final String PLUGIN_SERVICE = "com.huawei.hiai.plugin.PluginService";

    // 只有当引擎版本号 >= 1000000000 时，才支持插件化架构
    private static final long MIN_PLUGIN_VERSION_CODE = 1000000000;

    private static HwVisionManagerPlugin sInstance;

    private Context mContext;

    private ConnectionCallback mCallback;

    /**
     * Raw binder kept next to the proxy; set and cleared together with mPluginService.
     */
    private IBinder mBinder;

    private IPluginService mPluginService;

    private boolean mIsBound;

    /**
     * Callbacks arrive on the main thread and set or clear both service references before
     * notifying the stored callback.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            HiAILog.d(TAG, "onServiceConnected");
            mBinder = binder;
            mPluginService = IPluginService.Stub.asInterface(binder);
            if (mCallback != null) {
                mCallback.onServiceConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            HiAILog.d(TAG, "onServiceDisconnected");
            mBinder = null;
            mPluginService = null;
            if (mCallback != null) {
                mCallback.onServiceDisconnect();
            }
        }
    };

    private HwVisionManagerPlugin() {
    }

    /**
     * 获取单例
     *
     * @return HwVisionManagerPlugin
     */
    public static synchronized HwVisionManagerPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new HwVisionManagerPlugin();
        }
        return sInstance;
    }

    /**
     * 引擎支持插件化时绑定PluginService，连接结果通过callback通知
     *
     * @param context 上下文
     * @param callback 连接状态回调
     * @return 引擎支持插件化且已发起绑定或已连接时为true
     */
    public synchronized boolean init(Context context, ConnectionCallback callback) {
        // The newest callback replaces any earlier one; an existing connection is reported
        // synchronously and a pending bind just returns true.
        mCallback = callback;
        if (mPluginService != null) {
            if (callback != null) {
                callback.onServiceConnect();
            }
            return true;
        }
        if (mIsBound) {
            return true;
        }
        // The context is stored before the version check, so getRemoteContext works even when the
        // engine is too old to bind.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!isSupportPlugin()) {
            HiAILog.i(TAG, "engine does not support plugin");
            return false;
        }
        Intent intent = new Intent();
        // An explicit component, not an action, picks the service class inside the engine package.
        intent.setComponent(new ComponentName(ENGINE_PACKAGE, PLUGIN_SERVICE));
        try {
            // On false or SecurityException mIsBound stays false, and the next init tries again.
            mIsBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            HiAILog.e(TAG, "bind plugin service error: " + e.getMessage());
        }
        return mIsBound;
    }

    /**
     * 解绑PluginService
     */
    public synchronized void destroy() {
        if (mIsBound) {
            // No onServiceDisconnected follows an unbind, hence the manual notification below.
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
        if (mPluginService != null) {
            mBinder = null;
            mPluginService = null;
            if (mCallback != null) {
                mCallback.onServiceDisconnect();
            }
        }
    }

    /**
     * 获取PluginService，未连接时为null
     *
     * @return IPluginService
     */
    public IPluginService getPluginService() {
        return mPluginService;
    }

    /**
     * 获取交给进程内引擎的服务Binder，未连接时为null
     *
     * @return IBinder
     */
    public IBinder getHealthService() {
        return mBinder;
    }

    /**
     * 获取引擎应用的上下文，含其代码
     *
     * @return 上下文，失败时为null
     */
    public Context getRemoteContext() {
        if (mContext == null) {
            return null;
        }
        try {
            // CONTEXT_INCLUDE_CODE lets the returned context load the engine's classes, and
            // CONTEXT_IGNORE_SECURITY keeps that request from failing with SecurityException; a
            // new context is made on every call.
            return mContext.createPackageContext(ENGINE_PACKAGE,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.e(TAG, "engine package not found");
            return null;
        }
    }

    /**
     * 获取能力所在插件的类加载器
     *
     * @param apiId 能力ID
     * @return 类加载器，失败时为null
     */
    public ClassLoader getRemoteClassLoader(int apiId) {
        Context context = getRemoteContext();
        if (context == null || mPluginService == null) {
            return null;
        }
        try {
            // Two steps: the service names, over Binder, the split holding the plugin for apiId,
            // then a context for that split supplies a class loader for its code; an unknown
            // package or split, or a dead Binder, gives null.
            return context.createContextForSplit(mPluginService.getPluginName(apiId)).getClassLoader();
        } catch (PackageManager.NameNotFoundException | RemoteException e) {
            HiAILog.e(TAG, "get plugin class loader error: " + e.getMessage());
            return null;
        }
    }

    private boolean isSupportPlugin() {
        try {
            // Example: versionCode 999999999 fails and 1000000000 passes; an engine that is not
            // installed counts as unsupported.
            return mContext.getPackageManager().getPackageInfo(ENGINE_PACKAGE, 0).versionCode
                    >= MIN_PLUGIN_VERSION_CODE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
