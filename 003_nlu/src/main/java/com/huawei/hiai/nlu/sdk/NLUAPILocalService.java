package com.huawei.hiai.nlu.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiai.nlu.service.INLUService;

/**
 * this class is nlp apilocal service
 */
public class NLUAPILocalService {
    private static final String TAG = NLUAPILocalService.class.getSimpleName();
    private static final int SUCCESS_CODE = 0;
    private static final int FAIL_CODE = -1;
    /**
     * Created eagerly and never reassigned, so getInstance() always returns this instance and the
     * fields below are shared by every caller.
     */
    private static NLUAPILocalService sAPIService = new NLUAPILocalService();
    private INLUService daService;
    private Context context = null;
    private OnResultListener<Integer> listener = null;
    private boolean isLoadModel = false;

    /**
     * Android calls these on the main thread once the asynchronous bind completes.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i(TAG, "onServiceConnected...");
            // Set before systemInit(), whose bindService() check must see a connected service or
            // it would start another bind.
            daService = INLUService.Stub.asInterface(service);
            if (sAPIService != null) {
                // Runs on every connection, including a reconnect after the service process
                // restarts.
                if (sAPIService.isLoadModel) {
                    systemInit();
                }

                if (sAPIService.listener != null) {
                    // Success is reported only after the optional systemInit() has returned.
                    listener.onResult(SUCCESS_CODE);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.i(TAG, "onServiceDisconnected...");
            // Later API calls bind again through bindService().
            daService = null;
        }
    };

    private NLUAPILocalService() {

    }

    /**
     * this is get instance method.
     *
     * @return instance.
     */
    public final static NLUAPILocalService getInstance() {
        return sAPIService;
    }

    private boolean isBind() {
        if (daService != null) {
            return true;
        } else {
            LogUtil.i(TAG, "NLPAPILocalService is not binded.");
            return false;
        }
    }

    /**
     * this is bindService  method.
     *
     * @param contextDif    Application Context.
     * @param listenerDif   receives the bind result code.
     * @param isLoadModelDif whether to call systemInit once the service is connected.
     */
    public void bindService(Context contextDif, OnResultListener<Integer> listenerDif, boolean isLoadModelDif) {
        // Listener and flag are stored even when contextDif is null; then no bind is attempted and
        // the listener is not called.
        isLoadModel = isLoadModelDif;
        listener = listenerDif;
        if (contextDif != null) {
            context = contextDif;
            bindService();
        }
    }

    private boolean bindService() {
        if (null == context) {
            LogUtil.e(TAG, "local service not init.");
            return false;
        }
        if (null == daService) {
            try {
                LogUtil.i(TAG, "start bind NLPAPILocalService.");
                // Binding is asynchronous: isBind() below stays false until onServiceConnected
                // runs, so a call made right after binding returns null or FAIL_CODE.
                boolean ret = bindNluService();
                LogUtil.i(TAG, "bind service ret : " + ret);
            } catch (SecurityException e) {
                // Each failure path reports FAIL_CODE once through the listener.
                LogUtil.e(TAG, "bindService err SecurityException", e);
                if (listener != null) {
                    listener.onResult(FAIL_CODE);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "bindService err", e);
                if (listener != null) {
                    listener.onResult(FAIL_CODE);
                }
            }
        } else {
            LogUtil.i(TAG, "service is already binded.");
        }
        return isBind();
    }

    private boolean bindNluService() {
        Intent hiactionService = new Intent(NLUConstants.BIND_NLP_SERVICE_ACTION);
        // setPackage makes the intent explicit, which bindService requires. BIND_AUTO_CREATE
        // starts the service if it is not running.
        hiactionService.setPackage(NLUConstants.BIND_NLP_SERVICE_PACKAGE);
        boolean ret = context.bindService(hiactionService, mConnection, Context.BIND_AUTO_CREATE);
        if (!ret && listener != null) {
            listener.onResult(FAIL_CODE);
        }
        return ret;
    }

    /**
     * unBindService
     */
    public void unBindService() {
        if (null != context) {
            // unbindService throws IllegalArgumentException for a connection that is not bound, so
            // call this only after a bind. An explicit unbind does not trigger
            // onServiceDisconnected, hence the manual reset below; the kept context lets later
            // calls bind again.
            context.unbindService(mConnection);
        }
        daService = null;
    }

    /**
     * this is get word segment method.
     *
     * @param message     input word.
     * @param listenerDif result of word segment.
     * @return String.
     */
    public String getWordSegment(String message, OnResultListener<ResponseResult> listenerDif) {
        String result;
        try {
            // Each API call binds on demand; null means not yet connected or a remote error. The
            // service's direct return value is passed back, and listenerDif gets a parsed
            // ResponseResult through the callback.
            if (!bindService()) {
                return null;
            }
            INLUCallback ica = createINLUCallBack(listenerDif);
            result = daService.getWordSegment(message, ica);
            // Logged only when debug logging is on, which init() keeps off.
            LogUtil.d(TAG, "getWordSegment :" + result);
            return result;
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getWordSegment err:", e);
            return null;
        }
    }

    /**
     * this is get word pos method.
     *
     * @param message     input word.
     * @param listenerDif result of word pos.
     * @return String.
     */
    public String getWordPos(String message, OnResultListener<ResponseResult> listenerDif) {
        String result;
        try {
            if (!bindService()) {
                return null;
            }
            INLUCallback ica = createINLUCallBack(listenerDif);
            result = daService.getWordPos(message, ica);
            LogUtil.d(TAG, "getWordPos :" + result);
            return result;
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getWordPos err:", e);
            return null;
        }
    }


    /**
     * this is get entity method.
     *
     * @param message     input word.
     * @param listenerDif result of entity.
     * @return String.
     */
    public String getEntity(String message, OnResultListener<ResponseResult> listenerDif) {
        String result;
        try {
            if (!bindService()) {
                return null;
            }
            INLUCallback ica = createINLUCallBack(listenerDif);

            result = daService.getEntity(message, ica);
            LogUtil.d(TAG, "getEntity :" + result);
            return result;
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getEntity err:", e);
            return null;
        }
    }

    /**
     * this is get chat intention method.
     *
     * @param message     input word.
     * @param listenerDif result of chat intention.
     * @return String.
     */
    public String getChatIntention(String message, OnResultListener<ResponseResult> listenerDif) {
        String result;
        try {
            if (!bindService()) {
                return null;
            }
            INLUCallback ica = createINLUCallBack(listenerDif);
            result = daService.getChatIntention(message, ica);
            LogUtil.d(TAG, "getChatIntention :" + result);
            return result;
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getChatIntention err:", e);
            return null;
        }
    }

    /**
     * this is get assistant intention method.
     *
     * @param message     input word.
     * @param listenerDif result of assistant intention.
     * @return String.
     */
    public String getAssistantIntention(String message, OnResultListener<ResponseResult> listenerDif) {
        String result;
        try {
            if (!bindService()) {
                return null;
            }
            INLUCallback ica = createINLUCallBack(listenerDif);

            result = daService.getAssistantIntention(message, ica);
            LogUtil.d(TAG, "getAssistantIntention :" + result);
            return result;
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getAssistantIntention err:", e);
            return null;
        }
    }

    /**
     * this is get chat nlp result method.
     *
     * @param message     input word.
     * @param listenerDif result of chat nlp.
     * @return String.
     */
    public String getChatNlpResult(String message, OnResultListener<ResponseResult> listenerDif) {
        String result;
        try {
            if (!bindService()) {
                return null;
            }
            INLUCallback ica = createINLUCallBack(listenerDif);

            result = daService.getChatNlpResult(message, ica);
            LogUtil.d(TAG, "getChatNlpResult :" + result);
            return result;
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getChatNlpResult err:", e);
            return null;
        }
    }

    /**
     * this is get app nlp result method.
     *
     * @param message     input word.
     * @param listenerDif result of app nlp.
     * @return String.
     */
    public String getAppNlpResult(String message, OnResultListener<ResponseResult> listenerDif) {
        String result;
        try {
            if (!bindService()) {
                return null;
            }
            INLUCallback ica = createINLUCallBack(listenerDif);

            result = daService.getAppNlpResult(message, ica);
            LogUtil.d(TAG, "getAppNlpResult :" + result);
            return result;
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getAppNlpResult err:", e);
            return null;
        }
    }

    /**
     * this is get keywords method.
     *
     * @param message     input word.
     * @param listenerDif result of keywords.
     * @return String.
     */
    public String getKeywords(String message, OnResultListener<ResponseResult> listenerDif) {
        String result;
        try {
            if (!bindService()) {
                return null;
            }
            INLUCallback ica = createINLUCallBack(listenerDif);

            result = daService.getKeywords(message, ica);
            LogUtil.d(TAG, "getKeywords :" + result);
            return result;
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getKeywords err:", e);
            return null;
        }
    }

    /**
     * this is get category method.
     *
     * @param message     input word.
     * @param listenerDif result of nlu.
     * @return String.
     */
    public String getCategory(String message, OnResultListener<ResponseResult> listenerDif) {
        String result;
        try {
            if (!bindService()) {
                return null;
            }
            INLUCallback ica = createINLUCallBack(listenerDif);

            result = daService.getCategory(message, ica);
            LogUtil.d(TAG, "getCategory :" + result);
            return result;
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getCategory err:", e);
            return null;
        }
    }

    /**
     * this is nlp system init method.
     *
     * @return int value.
     */
    public int systemInit() {
        int result;
        try {
            // FAIL_CODE (-1) means not bound or a remote error; otherwise the service's own code
            // is returned.
            if (!bindService()) {
                LogUtil.e(TAG, "systemInit bindService err:");
                return FAIL_CODE;
            }

            result = daService.systemInit();
            LogUtil.d(TAG, "systemInit :" + result);
            return result;
        } catch (RemoteException e) {
            LogUtil.e(TAG, "systemInit err:", e);
            return FAIL_CODE;
        }
    }

    private INLUCallback createINLUCallBack(OnResultListener<ResponseResult> listenerDif) {
        INLUCallback.Stub callback = null;
        // A null listener yields a null callback, which is passed to the service as is.
        if (listenerDif != null) {
            callback = new INLUCallback.Stub() {
                // Runs on a binder thread of this process, not the main thread, so listeners must
                // switch threads before touching UI.
                public void onNluResult(String resultJson) throws RemoteException {
                    ResponseResult result = ResponseResult.parserResult(resultJson);
                    listenerDif.onResult(result);
                }
            };
        }
        return callback;
    }
}
