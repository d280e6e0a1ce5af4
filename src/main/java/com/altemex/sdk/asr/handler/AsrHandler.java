/*
 * Moves recognition events, results and errors from engine threads onto one Android Handler, so
 * the registered listener is always called on a single looper thread. The static initializer runs
 * once, when the class loads, and chooses either the main looper or a dedicated HandlerThread at
 * urgent-audio priority, depending on the engine's callback setting. Each callBack* method wraps
 * its arguments in a Message tagged with a private what code. dealHandlerMessage later unpacks the
 * message and dispatches it to onEvent, onResult or onError. The listener is a single static field
 * that is read when a message is handled, not when it is sent.
 */
package com.altemex.sdk.asr.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.altemex.sdk.asr.AltemexAsrEngine;
import com.altemex.sdk.asr.AsrEvent;
import com.altemex.sdk.asr.impl.IAsrResultListener;
import com.altemex.sdk.utils.SdkLogMgr;

import org.json.JSONObject;

/**
 * 语音识别结果handler
 */

public class AsrHandler {
	
	private static final String TAG = "AsrHandler";
	
	/**
	 * arg1 carries the event or error number for all three kinds; only ASR_RESULT also sets obj,
	 * to the result string.
	 */
	private static final int ASR_EVENT = 9999;	 // asr识别事件
	private static final int ASR_RESULT = 9998;  // asr结果
	private static final int ASR_ERROR = 9997;   // asr错误
	private static Handler asrHandler;
	private static HandlerThread asrHandlerThread;
	private static IAsrResultListener iAsrResultListener;
	
	/**
	 * handler回调线程选择，true表示选择主线程
	 */
	static {
		// The setting is read only once, when the class initializes, so changing it later does not
		// move callbacks to another thread.
		SdkLogMgr.d(TAG, "asrHandler:" + AltemexAsrEngine.isCallBackInMainThread());
		if (AltemexAsrEngine.isCallBackInMainThread()) {
			 asrHandler = new Handler(Looper.getMainLooper()) {
			    public void handleMessage(Message msg) {
			    	super.handleMessage(msg);
			    	dealHandlerMessage(msg);
			    }
			};
		} else {
			// The thread is started before getLooper is called, because a HandlerThread only has a
			// looper once it is running.
			asrHandlerThread = new HandlerThread("asrHandler", android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			asrHandlerThread.start();
			asrHandler = new Handler(asrHandlerThread.getLooper()) {
		        public void handleMessage(Message msg) {
		        	super.handleMessage(msg);
		        	dealHandlerMessage(msg);
		        }
			};
		}
	}
	
	/**
	 * 注册识别结果回调
	 * @param iAsrResultListener 见{@link IAsrResultListener}
	 */
	public static void setResultListener(IAsrResultListener iAsrResultListener) {
		SdkLogMgr.d(TAG, "setResultListener:" + iAsrResultListener);
		// Messages already queued are delivered to whichever listener is set when they are
		// handled.
		AsrHandler.iAsrResultListener = iAsrResultListener;
	}
	private AsrHandler() {}
	 
	/**
	 * 处理事件、结果、错误回调
	 * @param msg
	 */
	private static void dealHandlerMessage(Message msg) {
		// Messages that arrive with no listener are consumed and lost, not kept for a later
		// listener.
		if (iAsrResultListener == null) {
			SdkLogMgr.e(TAG, "iAsrResultListener null");
			return;
		}
		if (msg.what == ASR_EVENT) {
			SdkLogMgr.d(TAG, "asrEvent:" + msg.arg1);
			iAsrResultListener.onEvent(msg.arg1);
		} else if (msg.what == ASR_RESULT) {
			// Volume results are still delivered; only their logging is skipped.
			if (msg.arg1 != AsrEvent.ASR_EVENT_SPEECH_VOLUME) {
				SdkLogMgr.d(TAG, "asrEvent:" + msg.arg1 + ",result:" + msg.obj);
			}
			iAsrResultListener.onResult(msg.arg1, (String)msg.obj);
		} else if (msg.what == ASR_ERROR) {
			SdkLogMgr.d(TAG, "asrError:" + msg.arg1);
			iAsrResultListener.onError(msg.arg1);
		}
	}
	public static void removeAll() {
		SdkLogMgr.d(TAG, "removeAll");
		// A null token removes every pending message on this handler, so events, results and
		// errors that are queued but not yet delivered are discarded.
		asrHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * @param event 回调事件
	 */
	public static void callBackEvent(int event) {
		SdkLogMgr.d(TAG, "callBackEvent:" + event);
		Message message = asrHandler.obtainMessage(ASR_EVENT);
		message.arg1 = event;
		asrHandler.sendMessage(message);
	}
	/**
	 * 
	 * @param event int型，回调结果类型
	 * @param result String型，回调结果
	 */
	public static void callBackResult(int event, String result) {
		if (event != AsrEvent.ASR_EVENT_SPEECH_VOLUME) {
			SdkLogMgr.d(TAG, "callBackResult:" + event );
		}
		// A debug-only keyword log. When a recognition result contains "nlu", it is parsed as
		// JSON, its "data" field is removed, and the rest is logged. If parsing fails, jsonObject
		// stays null and nothing is logged, but the original result is still sent below.
		if (event == AsrEvent.ASR_EVENT_ASR_RESULT
				&& SdkLogMgr.isDebugKws()
				&& result != null
				&& result.contains("nlu")) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				//去掉多余的值，进行显示
				jsonObject.remove("data");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (jsonObject != null) {
				// Only the log prefix depends on whether the result text contains the error
				// marker.
				if (result.contains("cn.gardario.error")) {
					SdkLogMgr.kws("online_json:[asr_normal]#####" + jsonObject.toString());
				} else {
					SdkLogMgr.kws("KWS#####online_json:[asr_normal]#####" + jsonObject.toString());
				}
			}
		}
		// The result is always queued, whether or not the debug log ran, and it is delivered
		// unchanged with its "data" field intact.
		Message message = asrHandler.obtainMessage(ASR_RESULT);
		message.arg1 = event;
		message.obj = result;
		asrHandler.sendMessage(message);
	}
	/**
	 * 
	 * @param error 错误类型
	 */
	public static void callBackError(int error) {
		SdkLogMgr.d(TAG, "callBackError:" + error);
		Message message = asrHandler.obtainMessage(ASR_ERROR);
		message.arg1 = error;
		asrHandler.sendMessage(message);
	}
}
