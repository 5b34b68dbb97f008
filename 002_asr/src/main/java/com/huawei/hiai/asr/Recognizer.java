/*
 * Base class that binds to the speech engine service and serializes requests to it.
 * connectToService picks the binding intent by the installed engine's version code. Requests that
 * subclasses post through putMessage wait in mPendingTasks until onServiceConnected sets mService
 * and forwards them to mHandler. InternalListener is the binder callback object passed with each
 * request; it turns every callback into a MSG_ON_* Message for whichever handler a subclass
 * installed, and destroy clears the queue and unbinds.
 */
package com.huawei.hiai.asr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hiai.pdk.pluginservice.IPluginService;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * {@link Recognizer} 识别引擎基类
 */
public abstract class Recognizer {
    protected static final boolean DBG = false;

    /**
     * Callback message codes shared with the subclasses' InternalHandle classes; each
     * InternalListener method posts one of them.
     */
    protected static final int MSG_ON_BEGINNING_OF_SPEECH = 1;

    protected static final int MSG_ON_BUFFER_RECEIVED = 2;

    protected static final int MSG_ON_END_OF_SPEECH = 3;

    protected static final int MSG_ON_ERROR = 4;

    protected static final int MSG_ON_INIT = 5;

    protected static final int MSG_ON_RESULTS = 6;

    protected static final int MSG_ON_PARTIAL_RESULTS = 7;

    protected static final int MSG_ON_RMS_CHANGED = 8;

    protected static final int MSG_ON_EVENT = 9;

    protected static final int MSG_ON_END = 10;

    protected static final int MSG_ON_LEXICON_UPDATE = 11;

    protected static final int MSG_ON_RECORD_START = 12;

    protected static final int MSG_ON_RECORD_END = 13;

    // 异步操作方案
    protected Handler mHandler = null;

    /**
     * Created by subclasses along with mHandler; putMessage and the queue drain send to mHandler
     * only while it is non-null.
     */
    protected HandlerThread mHandlerThread = null;

    /**
     * Set in onServiceConnected and cleared on disconnect or destroy; while it is null, requests
     * are either queued or rejected by checkOpenConnection.
     */
    protected IAsrService mService;

    /**
     * One instance serves as the callback for every request and as the route for errors raised
     * locally.
     */
    protected InternalListener mListener = new InternalListener();

    private static final String TAG = "Recognizer";

    private Connection mConnection;

    private final Context mContext;

    /**
     * FIFO buffer for requests made while bound but not yet connected; it is emptied into mHandler
     * on connect and discarded on disconnect or destroy.
     */
    private final LinkedBlockingQueue<Message> mPendingTasks = new LinkedBlockingQueue<>();

    private static final String ASR_SERVICE_ACTION = "com.huawei.hiai.asr.service.IAsrService";

    // 语音引擎包名
    private static final String ASR_ENGINE_PACKAGE = "com.huawei.hiai";

    // 语音引擎 插件的名称
    private static final String ASR_ENGINE_PLUGIN_SERVICE = "com.huawei.hiai.plugin.PluginService";

    // 只有当语音引擎版本号 >= 1000000000 时，语音SDK才支持插件化架构
    private static final long MIN_CHINA_PLUGIN_APK_VERSION_CODE = 1000000000;

    // 判断是否支持插件化
    protected boolean isSupportPlugin() {
        // Example: an installed versionCode of 999999999 is below
        // MIN_CHINA_PLUGIN_APK_VERSION_CODE and gives false, 1000000000 or above gives true, and a
        // missing package also gives false.
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(ASR_ENGINE_PACKAGE, 0);
            Log.d(TAG, "Engine versionName: " + info.versionName + " ,versionCode: " + info.versionCode);
            if (info.versionCode >= MIN_CHINA_PLUGIN_APK_VERSION_CODE) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected Recognizer(Context context) {
        mContext = context;
    }

    @Deprecated
    public void startPermissionRequestForEngine() {
        Log.e(TAG, "permission will request by engine self");
    }

    protected void connectToService() {
        if (mConnection == null) {
            mConnection = new Connection();
            Intent intent = null;
            // Plugin-capable engines are bound by explicit component; other engines are bound by
            // the service action, restricted to the engine package.
            if (isSupportPlugin()) {
                intent = new Intent();
                intent.setComponent(new ComponentName(ASR_ENGINE_PACKAGE, ASR_ENGINE_PLUGIN_SERVICE));
            } else {
                intent = new Intent(ASR_SERVICE_ACTION);
                intent.setPackage(ASR_ENGINE_PACKAGE);
            }
            // A failed bind is reported through the listener, but mConnection stays assigned, so a
            // second call does not bind again and putMessage keeps queuing.
            if (!mContext.bindService(intent, mConnection,
                    Context.BIND_AUTO_CREATE)) {
                Log.e(TAG, "bind to recognition service failed");
                mListener.onError(5);
            }
        }
    }

    // 串行化msg
    protected void putMessage(Message msg) {
        // There are three cases. If binding is in progress, the message is queued. If no
        // connection exists, either before connectToService or after destroy, the message is
        // dropped. If connected, it is sent to the worker, or only logged if the handler is gone.
        if (mService == null) {
            if (mConnection != null) {
                // msg加入到缓存队列，等待引擎服务连接后执行
                mPendingTasks.offer(msg);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            } else {
                Log.e(TAG, "putMessage handler has been destroyed!");
            }
        }
    }

    /**
     * Handlers call this because a queued request can run after the service has disconnected; the
     * missing connection is reported to the listener before null is returned.
     */
    protected IAsrService checkOpenConnection() {
        if (mService != null) {
            return mService;
        } else {
            mListener.onError(5);
            Log.e(TAG, "not connected to the recognition service");
            return null;
        }
    }

    /**
     * Leaves mConnection null, so a later connectToService binds anew and putMessage drops
     * requests rather than queuing them.
     */
    public void destroy() {
        mPendingTasks.clear();
        if (mConnection != null) {
            mContext.unbindService(mConnection);
        }
        mConnection = null;
        mService = null;
    }

    private class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(TAG, "onServiceConnected");

            // The same version check used at bind time decides how to unwrap the binder; in plugin
            // mode the ASR binder is fetched from the plugin service with getSplitBinder.
            if (isSupportPlugin()) {
                IPluginService pluginService = IPluginService.Stub.asInterface(service);
                try {
                    IBinder pluginBinder = pluginService.getSplitBinder(65536);
                    mService = IAsrService.Stub.asInterface(pluginBinder);
                    Log.w(TAG, "onServiceConnected getBinder.");
                } catch (RemoteException e) {
                    Log.w(TAG, "onServiceConnected RemoteException!");
                }
            } else {
                mService = IAsrService.Stub.asInterface(service);
            }

            // Queued requests are forwarded even if mService is still null; each handler's
            // checkOpenConnection then reports the error.
            if (null == mService) {
                Log.e(TAG, "mService = null");
            }
            Log.d(TAG, "onServiceConnected - Success");

            while (!mPendingTasks.isEmpty()) {
                Message msg = mPendingTasks.poll();
                if (mHandler != null && msg != null) {
                    mHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Pending requests are discarded rather than kept for a reconnect; later requests
            // queue again because mConnection is still set.
            mService = null;
            mPendingTasks.clear();
            Log.d(TAG, "onServiceDisconnected - Success");
        }
    }

    /**
     * 识别回调的统一入口
     */
    public static class InternalListener extends IAsrListener.Stub {
        /**
         * Target for every callback message; it must be set before the service can call back.
         */
        public Handler listenerHandler;

        public void setListenerHandler(Handler handler) {
            listenerHandler = handler;
        }

        /**
         * Binder callbacks arrive on binder threads, and posting to listenerHandler moves each one
         * onto that handler's thread.
         */
        public void onBeginningOfSpeech() {
            Message.obtain(listenerHandler, MSG_ON_BEGINNING_OF_SPEECH).sendToTarget();
        }

        public void onBufferReceived(byte[] buffer) {
            Message.obtain(listenerHandler, MSG_ON_BUFFER_RECEIVED, buffer).sendToTarget();
        }

        public void onEndOfSpeech() {
            Message.obtain(listenerHandler, MSG_ON_END_OF_SPEECH).sendToTarget();
        }

        public void onRecordEnd() {
            Message.obtain(listenerHandler, MSG_ON_RECORD_END).sendToTarget();
        }

        public void onError(int error) {
            // The int is autoboxed into obj, so receivers cast it back to Integer.
            Message.obtain(listenerHandler, MSG_ON_ERROR, error).sendToTarget();
        }

        public void onInit(Bundle params) {
            Message.obtain(listenerHandler, MSG_ON_INIT, params).sendToTarget();
        }

        public void onRecordStart() {
            Message.obtain(listenerHandler, MSG_ON_RECORD_START).sendToTarget();
        }

        public void onResults(Bundle results) {
            Message.obtain(listenerHandler, MSG_ON_RESULTS, results).sendToTarget();
        }

        public void onPartialResults(Bundle results) {
            Message.obtain(listenerHandler, MSG_ON_PARTIAL_RESULTS, results).sendToTarget();
        }

        public void onRmsChanged(float rmsdB) {
            Message.obtain(listenerHandler, MSG_ON_RMS_CHANGED, rmsdB).sendToTarget();
        }

        @Override
        public void onEnd() {
            Message.obtain(listenerHandler, MSG_ON_END).sendToTarget();
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            // The event type is copied into both arg1 and arg2, and receivers read arg1.
            Message.obtain(listenerHandler, MSG_ON_EVENT, eventType, eventType, params).sendToTarget();
        }

        @Override
        public void onLexiconUpdated(String lexiconType, int error) {
            // The error code goes into arg1 and arg2, and the lexicon type goes into obj.
            Message.obtain(listenerHandler, MSG_ON_LEXICON_UPDATE, error, error, lexiconType).sendToTarget();
        }
    }
}
