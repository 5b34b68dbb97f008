/*
 * Drives a local speech recognition session against a bound engine service. init starts a worker
 * HandlerThread, binds the service and queues the init request; each later public call becomes a
 * Message that putMessage either holds in the base class's pending queue until the binding arrives
 * or sends straight to the worker. The worker's handle methods make the remote calls and pass
 * mListener, whose callbacks come back as Messages to InternalHandle and from there to the
 * AsrListener. init must come first: before it there is no connection, so putMessage drops
 * requests, and after destroy the handler is gone.
 */
package com.huawei.hiai.asr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

public class AsrRecognizer extends Recognizer {
    private static final String TAG = "AsrRecognizer";

    // asr sdk version
    private static final String SDK_VERSION_NAME = "com.huawei.hiai.asr.sdk.version";
    /**
     * Sent to the engine twice: as an init intent extra under SDK_VERSION_NAME, and as the version
     * checked before a lexicon update.
     */
    private static final int SDK_VERSION_CODE = 2;

    /**
     * Request codes for the worker handler mHandler only; they overlap Recognizer's MSG_ON_*
     * values without clashing because those messages target InternalHandle, a different handler.
     */
    private static final int MSG_START = 1;

    private static final int MSG_STOP = 2;

    private static final int MSG_CANCEL = 3;

    private static final int MSG_INIT = 4;

    private static final int MSG_UPDATE_LEXICON = 5;

    private static final int MSG_WRITE_PCM = 6;

    /**
     * Forwards service callbacks to the AsrListener; destroy clears its listener so that callbacks
     * still queued are dropped.
     */
    private InternalHandle mInternalHandle = null;

    /**
     * Private so that instances come only from createAsrRecognizer, which rejects a null context.
     */
    private AsrRecognizer(Context context) {
        super(context);
    }

    /**
     * InternalHandle uses the no-argument Handler constructor, so it binds to the calling thread's
     * Looper and AsrListener callbacks run there; that thread must therefore have a Looper.
     * mHandler runs on the new HandlerThread, so the handle methods and their remote calls run one
     * at a time, in arrival order, off the caller's thread.
     */
    public void initHandler(AsrListener listener) {
        mHandlerThread = new HandlerThread("AsrRecognizer");
        mHandlerThread.start();
        mInternalHandle = new InternalHandle(listener);
        // Must be in place before binding, so that service callbacks and locally raised errors
        // have a handler to post to.
        mListener.setListenerHandler(mInternalHandle);
        mHandler = new Handler(mHandlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START:
                        handleStartListening((Intent) msg.obj);
                        break;
                    case MSG_STOP:
                        handleStopMessage();
                        break;
                    case MSG_CANCEL:
                        handleCancelMessage();
                        break;
                    case MSG_INIT:
                        handleInit((InitArgs) msg.obj);
                        break;
                    case MSG_UPDATE_LEXICON:
                        handleUpdateLexicon((Intent) msg.obj);
                        break;
                    case MSG_WRITE_PCM:
                        handleWritePcm((byte[]) msg.obj, msg.arg1);
                        break;
                    default:
                        Log.d(TAG, "handleMessage default");
                        break;
                }
            }
        };
    }

    /**
     * Factory method to create a new asrRecognizer.
     *
     * @param context in which to create the Recognizer
     * @return a new asrRecognizer
     */
    public static AsrRecognizer createAsrRecognizer(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null)");
        }
        return new AsrRecognizer(context);
    }

    /**
     * Set the listener that will receive guidance for user
     *
     * @param intent            is the intent of init.
     * @param listener        is a listener that will receive callback message from AsrService.
     */
    public void init(Intent intent, AsrListener listener) {
        // Order matters: putMessage needs the handler, and connectToService creates the
        // connection; without the connection putMessage would drop the init message instead of
        // queuing it until onServiceConnected.
        initHandler(listener);
        connectToService();
        putMessage(Message.obtain(mHandler, MSG_INIT, new InitArgs(intent, listener)));
    }

    /**
     * Updates the personalized lexicon to the local.
     * <p>The results are returned to the listener.
     *
     * @param recognizerIntent contains parameters for the lexicon update to be performed.
     */
    public void updateLexicon(Intent recognizerIntent) {
        if (recognizerIntent == null) {
            throw new IllegalArgumentException("intent must not be null");
        }
        // Like every request here, this only enqueues; the outcome arrives later through
        // onLexiconUpdated or onError.
        putMessage(Message.obtain(mHandler, MSG_UPDATE_LEXICON, recognizerIntent));
    }

    /**
     * Begins listening to the user's speech, providing results to the listener as they
     * are available.
     *
     * <p>The results are returned to the {@link AsrListener}.
     *
     * @param recognizerIntent contains parameters for the recognition to be performed.
     */
    public void startListening(Intent recognizerIntent) {
        if (recognizerIntent == null) {
            throw new IllegalArgumentException("intent must not be null");
        }
        putMessage(Message.obtain(mHandler, MSG_START, recognizerIntent));
    }

    /**
     * Write Pcm audio to Service
     *
     * <p>The results are returned to the {@link AsrListener}.
     *
     * @param buffer  audio buffer
     * @param length audio length
     * @see AsrListener#onPartialResults(Bundle)
     */
    public void writePcm(byte[] buffer, int length) {
        // length travels in arg1 and the array in obj, and the message holds the array itself
        // rather than a copy, so its contents should stay unchanged until the worker has passed it
        // to the service.
        putMessage(Message.obtain(mHandler, MSG_WRITE_PCM, length, 0, buffer));
    }

    /**
     * Informs the local speech recognition service that the user has finished talking, and
     * the streaming input speech should be processed.
     */
    public void stopListening() {
        // Stop and cancel queue behind any earlier request, so they reach the service only after
        // pending writes have been sent.
        putMessage(Message.obtain(mHandler, MSG_STOP));
    }

    /**
     * Cancels the speech recognition.
     */
    public void cancel() {
        putMessage(Message.obtain(mHandler, MSG_CANCEL));
    }

    @Override
    @Deprecated
    public void startPermissionRequestForEngine() {
        Log.e(TAG, "permission will request by engine self");
    }


    /**
     * Runs on the worker; when there is no connection, checkOpenConnection has already reported
     * the error, so returning is enough.
     */
    private void handleUpdateLexicon(Intent recognizerIntent) {
        IAsrService service = checkOpenConnection();
        if (service == null) {
            return;
        }
        try {
            // The service is asked first whether it accepts this SDK version; if it does not, no
            // update is attempted and the listener gets an error instead.
            if (service.checkServerVersion(SDK_VERSION_CODE)) {
                service.updateLexicon(recognizerIntent, mListener);
            } else {
                mListener.onError(15);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "updateLexicon() failed", e);
            mListener.onError(24);
        }
    }

    private void handleWritePcm(byte[] buffer, int length) {
        IAsrService service = checkOpenConnection();
        if (service == null) {
            return;
        }

        try {
            service.writePcm(buffer, length, mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "writePcm() failed", e);
            // mListener is the same object the service calls back, so a local failure is posted to
            // InternalHandle and reaches the AsrListener exactly like a remote error.
            mListener.onError(5);
        }
    }

    private void handleStartListening(Intent recognizerIntent) {
        IAsrService service = checkOpenConnection();
        if (service == null) {
            return;
        }
        try {
            service.startListening(recognizerIntent, mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "startListening() failed", e);
            mListener.onError(5);
        }
    }

    private void handleStopMessage() {
        IAsrService service = checkOpenConnection();
        if (service == null) {
            return;
        }
        try {
            service.stopListening(mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "stopListening() failed", e);
            mListener.onError(5);
        }
    }

    private void handleCancelMessage() {
        IAsrService service = checkOpenConnection();
        if (service == null) {
            return;
        }
        try {
            service.cancel(mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "cancel() failed", e);
            mListener.onError(5);
        }
    }

    private void handleInit(InitArgs initArgs) {
        IAsrService service = checkOpenConnection();
        if (service == null) {
            return;
        }
        // A null init intent is ignored and produces no callback.
        if (initArgs.intent == null) {
            return;
        }
        try {
            // The caller's own Intent receives the version extra before it is sent to the service.
            initArgs.intent.putExtra(SDK_VERSION_NAME, SDK_VERSION_CODE);
            service.init(initArgs.intent, mListener);
            Log.d(TAG, "service cancel command succeeded");
        } catch (RemoteException e) {
            Log.e(TAG, "init() failed", e);
            mListener.onError(23);
        }
    }

    /**
     * The teardown order is as follows. Quitting the thread and nulling mHandler stops further
     * requests, and putMessage then only logs. The remote session is cancelled and destroyed while
     * mService is still set, and RemoteExceptions are ignored. Clearing the listener silences
     * callbacks that were already posted. Finally, the base class clears pending messages and
     * unbinds.
     */
    @Override
    public void destroy() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        mHandler = null;
        if (mService != null) {
            try {
                mService.cancel(mListener);
                mService.destroy(mListener);
            } catch (RemoteException e) {
                // Nothing to do here.
            }
        }
        if (mInternalHandle != null) {
            mInternalHandle.asrListener = null;
        }
        super.destroy();

    }

    /**
     * init参数
     */
    private static class InitArgs {
        /**
         * Lets init pass both of its arguments through a single Message.obj.
         */
        private final Intent intent;
        private final AsrListener listener;

        InitArgs(Intent intent, AsrListener listener) {
            this.intent = intent;
            this.listener = listener;
        }
    }

    /**
     * Runs on the Looper of the thread that called init and turns each MSG_ON_* message from
     * InternalListener into the matching AsrListener call.
     */
    private static class InternalHandle extends Handler {

        /**
         * Not final because destroy sets it to null.
         */
        private AsrListener asrListener;

        public InternalHandle(AsrListener listener) {
            this.asrListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Read once into a local, so a destroy on another thread cannot null the field between
            // the check and the call.
            AsrListener tempListener = asrListener;
            if (tempListener == null) {
                Log.d(TAG, "handleMessage listener is null!");
                return;
            }
            switch (msg.what) {
                case MSG_ON_RESULTS:
                    tempListener.onResults((Bundle) msg.obj);
                    break;
                case MSG_ON_ERROR:
                    // obj holds the Integer and Float that InternalListener.onError and
                    // onRmsChanged autobox, and these casts unbox them.
                    tempListener.onError((Integer) msg.obj);
                    break;
                case MSG_ON_EVENT:
                    // arg1 carries the event type here and the error code for lexicon updates,
                    // where the lexicon type travels in obj.
                    tempListener.onEvent(msg.arg1, (Bundle) msg.obj);
                    break;
                case MSG_ON_LEXICON_UPDATE:
                    tempListener.onLexiconUpdated((String) msg.obj, msg.arg1);
                    break;
                case MSG_ON_RECORD_START:
                    tempListener.onRecordStart();
                    break;
                case MSG_ON_RECORD_END:
                    tempListener.onRecordEnd();
                    break;
                case MSG_ON_BEGINNING_OF_SPEECH:
                    tempListener.onBeginningOfSpeech();
                    break;
                case MSG_ON_BUFFER_RECEIVED:
                    tempListener.onBufferReceived((byte[]) msg.obj);
                    break;
                case MSG_ON_END:
                    tempListener.onEnd();
                    break;
                case MSG_ON_END_OF_SPEECH:
                    tempListener.onEndOfSpeech();
                    break;
                case MSG_ON_INIT:
                    tempListener.onInit((Bundle) msg.obj);
                    break;
                case MSG_ON_PARTIAL_RESULTS:
                    tempListener.onPartialResults((Bundle) msg.obj);
                    break;
                case MSG_ON_RMS_CHANGED:
                    tempListener.onRmsChanged((Float) msg.obj);
                    break;
                default:
                    Log.d(TAG, "mInternalHandler handleMessage default");
                    break;
            }
        }
    }
}
