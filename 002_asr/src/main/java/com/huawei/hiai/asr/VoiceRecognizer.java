/*
 * Runs voice detection through the same bound engine service that AsrRecognizer uses. The
 * constructor starts the worker thread and binds at once, so startDetect and canceDetect can be
 * called right away; their messages wait in the base class queue until the service connects. Both
 * handlers share one HandlerThread, so VoiceListener callbacks run on that worker rather than the
 * caller's thread, and only results and errors are passed on.
 */
package com.huawei.hiai.asr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

public class VoiceRecognizer extends Recognizer {
	private static final String TAG = "VoiceRecognizer";

	/**
	 * Request codes for mHandler; MSG_ON_* callback codes with the same values go to
	 * InternalHandle, a separate target on the same Looper, so they do not collide.
	 */
	private static final int MSG_START = 1;

	private static final int MSG_CANCEL = 2;

	private InternalHandle mInternalHandle = null;

	public VoiceRecognizer(Context context) {
		super(context);
		initHandler();
		connectToService();
	}

	private void initHandler() {
		mHandlerThread = new HandlerThread("VoiceRecognizer");
		mHandlerThread.start();
		mInternalHandle = new InternalHandle(mHandlerThread.getLooper());
		mListener.setListenerHandler(mInternalHandle);
		mHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.d(TAG, "handleMessage: " + msg.what);
				switch (msg.what) {
				case MSG_START:
					handleStartDetect((InputArgs) msg.obj);
					break;
				case MSG_CANCEL:
					handleCancelDetect();
					break;
				default:
					Log.d(TAG, "handleMessage default");
					break;
				}
			}
		};
	}


    /**
     * Begins detecting the user's voice, providing results to the listener as they
     * are available.
     *
     * <p>The results are returned to the {@link VoiceListener}.
     */
	public void startDetect(Intent recognizerIntent, VoiceListener listener) {
		// The listener travels with the request and is installed on the worker when the message
		// runs, not when startDetect is called.
		putMessage(Message.obtain(mHandler, MSG_START, new InputArgs(recognizerIntent, listener)));
	}

	/**
	* Cancels the voice detection.
	*/
	public void canceDetect() {
		putMessage(Message.obtain(mHandler, MSG_CANCEL));
	}

	private void handleStartDetect(InputArgs inputArgs) {
		// Installed before the connection check, so that a missing-connection error already
		// reaches this listener.
		mInternalHandle.setInternalListener(inputArgs.voiceListener);
		IAsrService service = checkOpenConnection();
		if (service == null) {
			return;
		}
		try {
			service.startVoiceDetect(inputArgs.intent, mListener);
			Log.d(TAG, "service start detect command succeeded");
		} catch (RemoteException e) {
			Log.e(TAG, "startDetect() failed", e);
			mListener.onError(5);
		}

	}

	/**
	 * A failed remote cancel is only logged, and no error reaches the listener.
	 */
	private void handleCancelDetect() {
		IAsrService service = checkOpenConnection();
		if (service == null) {
			return;
		}
		try {
			service.cancelVoiceDetect(mListener);
			Log.d(TAG, "service start detect command succeeded");
		} catch (RemoteException e) {
			Log.e(TAG, "startDetect() failed", e);
		}
	}

	@Override
	public void destroy() {
		Log.d(TAG, "destroy");
		if (mHandlerThread != null) {
			mHandlerThread.quit();
		}
		mHandler = null;
		if (mService != null) {
			try {
				mService.cancelVoiceDetect(mListener);
			} catch (RemoteException e) {
				// Nothing to do here.
			}
		}
		mInternalHandle.voiceListener = null;
		super.destroy();
	}

	private static class InputArgs {
		final Intent intent;
		final VoiceListener voiceListener;

		InputArgs(Intent intent, VoiceListener voiceListener) {
			this.intent = intent;
			this.voiceListener = voiceListener;
		}
	}

	private static class InternalHandle extends Handler {
		private VoiceListener voiceListener;

		public InternalHandle(Looper looper) {
			super(looper);
		}

		public void setInternalListener(VoiceListener listener) {
			this.voiceListener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "internal handleMessage");
			// Read once, so a concurrent destroy cannot null it between the check and the use.
			VoiceListener tempListener = voiceListener;
            if (tempListener == null) {
                Log.d(TAG, "handleMessage listener is null!");
                return;
            }
			switch (msg.what) {
			case MSG_ON_RESULTS:
				tempListener.onResults((Bundle) msg.obj);
				break;
			case MSG_ON_ERROR:
				tempListener.onError((Integer) msg.obj);
				break;
			// Every other callback code, such as partial results or RMS changes, is logged and
			// ignored.
			default:
				Log.d(TAG, "mInternalHandler handleMessage default");
				break;
			}
		}
	}
}
