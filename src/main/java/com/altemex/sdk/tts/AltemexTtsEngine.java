/*
 * Fronts offline and online speech synthesis behind one object. init creates the offline and/or
 * online engine according to the init mode in TtsParams, and playTts sends text to one of them
 * according to the play mode. The audio track, and any later replacement of it, is handed to
 * whichever engines exist. Options, the event listener and the callback-thread flag are static
 * state held in TtsOptionDo, TtsHandler and a static field, so they apply across instances. The
 * constructor must run before init, and init before playTts.
 */
package com.altemex.sdk.tts;

import android.content.Context;
import android.text.TextUtils;

import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.impl.ITtsEventListener;
import com.altemex.sdk.tts.offline.AltemexOfflineTts;
import com.altemex.sdk.tts.online.AltemexOnlineTts;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.tts.param.AltemexTtsInitMode;
import com.altemex.sdk.tts.param.AltemexTtsPlayMode;
import com.altemex.sdk.utils.SdkLogMgr;

/**
 * 合成类库（包括在线合成和离线合成）
 */
public class AltemexTtsEngine {
	private static final String TAG = "AltemexTtsEngine";
	private Context context;
	/**
	 * Set only by init; true means every engine created there reported success.
	 */
	private boolean init = false;

	// 离线合成库
	private AltemexOfflineTts altemexOfflineTts;

	// 在线合成
	private AltemexOnlineTts altemexOnlineTts;
	private IAudioTrack audioTrack;
	/**
	 * Static, so the last constructed engine's value wins. TtsHandler reads it once, when that
	 * class is first loaded, so only the value set before TtsHandler's first use decides the
	 * callback thread.
	 */
	private static boolean callBackInMainThread = true;

	/**
	 * 合成工具是否就绪，所有已创建的合成（离线/在线）都初始化成功才返回true
	 * 
	 * @return
	 */
	public boolean isInit() {
		return init;
	}

	/**
	 * 合成工具初始化，按初始化模式创建离线和/或在线合成
	 * 
	 * @return
	 */
	public boolean init() {
		SdkLogMgr.d("init mode:" + TtsParams.getTtsInitMode());
		if (TtsParams.getTtsInitMode() == AltemexTtsInitMode.MIX
				|| TtsParams.getTtsInitMode() == AltemexTtsInitMode.OFFLINE) {
			altemexOfflineTts = new AltemexOfflineTts(context, audioTrack);
		}

		if (TtsParams.getTtsInitMode() == AltemexTtsInitMode.MIX || TtsParams.getTtsInitMode() == AltemexTtsInitMode.ONLINE) {
			altemexOnlineTts = new AltemexOnlineTts(audioTrack);
		}

		// The && short-circuits, so a failed offline init leaves the online engine uninitialized;
		// in MIX mode both must succeed for init to be true.
		boolean result = true;
		if (altemexOfflineTts != null) {
			result = result && altemexOfflineTts.init();
		}
		if (altemexOnlineTts != null) {
			result = result && altemexOnlineTts.init();
		}
		init = result;
		return result;
	}

	/**
	 * 设置audioTrack，同时更新已创建的在线和离线合成所用的audioTrack
	 * 
	 * @param audioTrack
	 */
	public void setAudioTrack(IAudioTrack audioTrack) {
		// Stored even when no engine exists yet, so engines created by a later init start with
		// this track.
		this.audioTrack = audioTrack;
		if (altemexOnlineTts != null) {
			altemexOnlineTts.setAudioTrack(audioTrack);
		}
		if (altemexOfflineTts != null) {
			altemexOfflineTts.setAudioTrack(audioTrack);
		}
	}

	/**
	 * 播放TTS
	 * 
	 * @param text
	 *            合成文字
	 */
	public void playTts(String text) {
		if (!isInit()) {
			return;
		}
		SdkLogMgr.d(TAG, "playTts:" + text);
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Only the ONLINE and OFFLINE play modes dispatch. A play mode whose engine the init mode
		// did not create, such as OFFLINE after an ONLINE-only init, plays nothing and raises no
		// error.
		if (TtsParams.getTtsPlayMode() == AltemexTtsPlayMode.ONLINE && altemexOnlineTts != null) {
			altemexOnlineTts.playTts(text);
		}
		if (TtsParams.getTtsPlayMode() == AltemexTtsPlayMode.OFFLINE && altemexOfflineTts != null) {
			altemexOfflineTts.playTts(text);
		}
	}

	/**
	 * 切换离线合成的基本音色
	 * 
	 * @param backModelPath
	 * @return
	 */
	public int switchTtsModel(String backModelPath) {
		if (altemexOfflineTts != null) {
			return altemexOfflineTts.switchTtsModel(backModelPath);
		}
		// -1 means no offline engine exists, as after an ONLINE-only init or after release.
		return -1;
	}

	public void cancelTts() {
		if (altemexOfflineTts != null) {
			altemexOfflineTts.cancelTts();
		}
		if (altemexOnlineTts != null) {
			altemexOnlineTts.cancelTts();
		}
	}

	public static boolean isCallBackInMainThread() {
		return callBackInMainThread;
	}

	/**
	 * 类库构造函数，实例化后必须调用init方法
	 * 
	 * @param context
	 *            上下文
	 * @param audioTrack
	 *            {@link com.altemex.sdk.tts.audiotrack.AndroidAudioTrack}
	 * @param callBackInMainThread
	 *            是否在主线程回调
	 */
	public AltemexTtsEngine(Context context, IAudioTrack audioTrack, boolean callBackInMainThread) {
		// Only the application context is kept, so an Activity passed in is not held by the
		// engine.
		this.context = context.getApplicationContext();
		this.audioTrack = audioTrack;
		AltemexTtsEngine.callBackInMainThread = callBackInMainThread;
	}

	/**
	 * 类库构造函数，实例化后必须调用init方法
	 * 
	 * @param context
	 *            上下文
	 * @param appKey
	 *            应用key
	 * @param secret
	 *            安全验证码
	 * @param audioTrack
	 *            {@link com.altemex.sdk.tts.audiotrack.AndroidAudioTrack}
	 * @param callBackInMainThread
	 *            是否在主线程回调
	 */
	public AltemexTtsEngine(Context context, String appKey, String secret, IAudioTrack audioTrack,boolean callBackInMainThread) {
		this(context, audioTrack,callBackInMainThread);
		// SdkConfig is static, so the key and secret apply to every engine in the process.
		SdkConfig.setAppKey(appKey);
		SdkConfig.setAppSecret(secret);
	}
	
	/**
	 * set tts option
	 * @param ttsOption {@link com.altemex.sdk.tts.TtsOption}
	 * @param value
	 */
	public void setTtsOption(TtsOption ttsOption,Object value){
		SdkLogMgr.d(TAG, "setTtsOption:"+ttsOption+",value"+value);
		TtsOptionDo.setOption(ttsOption, value);
	}
	
	/**
	 * get tts option
	 * @param ttsOption {@link com.altemex.sdk.tts.TtsOption}
	 * @return
	 */
	public Object getTtsOption(TtsOption ttsOption){
		Object object = TtsOptionDo.getOption(ttsOption);
		SdkLogMgr.d(TAG, "getTtsOption:"+ttsOption+",value"+object);
		return object;
	}

	/**
	 * 设置回调
	 * 
	 * @param ttsEventListener
	 *            {@link com.altemex.sdk.tts.impl.ITtsEventListener}
	 */
	public void setListener(ITtsEventListener ttsEventListener) {
		TtsHandler.setEventListener(ttsEventListener);
	}

	/**
	 * 释放Tts类库
	 */
	public synchronized void release() {
		// Cancelling first stops playback before engine resources are freed. The engines are then
		// nulled, so afterwards playTts and cancelTts do nothing and switchTtsModel returns -1.
		cancelTts();
		if (altemexOfflineTts != null) {
			altemexOfflineTts.release();
			altemexOfflineTts = null;
		}
		if (altemexOnlineTts != null) {
			altemexOnlineTts.release();
			altemexOnlineTts = null;
		}
	}
}
