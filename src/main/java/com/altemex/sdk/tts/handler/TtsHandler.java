/*
 * Delivers synthesis events and error codes to the single registered ITtsEventListener on one
 * callback thread. Producers call callBackEvent or callBackError from any thread. These post
 * messages to a static Handler, and dealHandlerMessage later routes them by message type to
 * onEvent or onError. The Handler's thread is chosen once, when the class is first loaded, from
 * AltemexTtsEngine.isCallBackInMainThread.
 */
package com.altemex.sdk.tts.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.altemex.sdk.tts.AltemexTtsEngine;
import com.altemex.sdk.tts.impl.ITtsEventListener;
import com.altemex.sdk.utils.SdkLogMgr;

public class TtsHandler {
	private static Handler ttsHandler;
	private static ITtsEventListener iTtsEventListener;
	private static final int TTS_EVENT = 9999;
	private static final int TTS_ERROR = 9998;
	private static HandlerThread ttsHandlerThread;
	private static final String TAG = "TtsHandler";
	// 静态代码块：按回调线程设置创建回调Handler
	static {
		SdkLogMgr.d(TAG,"ttsHandler:"+AltemexTtsEngine.isCallBackInMainThread());
		if (AltemexTtsEngine.isCallBackInMainThread()) {
			ttsHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dealHandlerMessage(msg);
				}
			};
		} else {
			// Off the main thread, callbacks run on a dedicated thread, started here, at
			// urgent-audio priority.
			ttsHandlerThread = new HandlerThread("ttsHandler",Process.THREAD_PRIORITY_URGENT_AUDIO);
			ttsHandlerThread.start();
			ttsHandler = new Handler(ttsHandlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dealHandlerMessage(msg);
				}
			};
		}
	}

	public static void setEventListener(ITtsEventListener iTtsEventListener) {
		SdkLogMgr.d(TAG,"setEventListener:" + iTtsEventListener);
		TtsHandler.iTtsEventListener = iTtsEventListener;
	}

	private TtsHandler() {
	}

	private static void dealHandlerMessage(Message msg) {
		// The listener is read at delivery, not at posting. A message that arrives while no
		// listener is set is dropped with only an error log.
		if (iTtsEventListener == null) {
			SdkLogMgr.e(TAG,"iTtsEventListener null");
			return;
		}
		if (msg.what == TTS_EVENT) {
			SdkLogMgr.d(TAG,"ttsEvent:" + msg.arg1);
			iTtsEventListener.onEvent(msg.arg1);
		} else if (msg.what == TTS_ERROR) {
			SdkLogMgr.d(TAG,"ttsError:" + msg.arg1);
			iTtsEventListener.onError(msg.arg1);
		}
	}

	public static void removeAll() {
		SdkLogMgr.d(TAG,"removeAll");
		// A null token clears every pending message, including delayed events and messages posted
		// by other synthesis paths, since they all share this Handler.
		ttsHandler.removeCallbacksAndMessages(null);
	}

	public static void callBackEvent(int event) {
		SdkLogMgr.d(TAG,"callBackEvent:" + event);
		Message message = ttsHandler.obtainMessage(TTS_EVENT);
		message.arg1 = event;
		ttsHandler.sendMessage(message);
	}

	public static void callBackEvent(int event, int delayed) {
		SdkLogMgr.d(TAG,"callBackEvent:" + event + ",delay:" + delayed);
		Message message = ttsHandler.obtainMessage(TTS_EVENT);
		message.arg1 = event;
		ttsHandler.sendMessageDelayed(message, delayed);
	}

	public static void callBackError(int error) {
		SdkLogMgr.e(TAG,"callBackError:"+error);
		Message message = ttsHandler.obtainMessage(TTS_ERROR);
		message.arg1 = error;
		ttsHandler.sendMessage(message);
	}
}
