/*
 * Wraps one native online synthesis handle and plays text through it. init creates the handle from
 * the app key and the configured server address and port, and a nonzero handle marks the object as
 * ready. Each playTts cancels any running synthesis and then starts a fresh OnlineTtsThread that
 * shares this handle and audio track. release cancels, frees the native handle and zeroes it, so
 * later playTts calls return without doing anything.
 */
package com.altemex.sdk.tts.online;

import android.text.TextUtils;

import cn.gardario.tts.JniClient;

import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.SdkLogMgr;

public class AltemexOnlineTts {

	private static final String TAG = "AltemexOnlineTts";
	private JniClient jniClient = new JniClient();
	private OnlineTtsThread onlineTtsThread;
	private IAudioTrack audioTrack;

	/**
	 * Zero means not created yet or already released; isInit and release both test this value.
	 */
	private long onlineHandle = 0;

	private boolean isInit() {
		return (onlineHandle != 0);
	}

	public boolean init() {
		onlineHandle = jniClient.nativeCreateExt(SdkConfig.getAppKey(),
				TtsParams.getTrAddress(), String.valueOf(TtsParams.getTrPort()));
		SdkLogMgr.d(TAG, "onlineHandle:" + onlineHandle);
		if (onlineHandle != 0) {
			return true;
		} else {
			return false;
		}
	}

	public AltemexOnlineTts(IAudioTrack audioTrack) {
		this.audioTrack = audioTrack;
	}

	public void setAudioTrack(IAudioTrack audioTrack) {
		this.audioTrack = audioTrack;
	}

	/**
	 * 开始合成并播放
	 * 
	 * @param text
	 *            播放文本
	 */
	public void playTts(String text) {
		if (!isInit()) {
			return;
		}
		SdkLogMgr.d(TAG, "playTts:" + text);
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Cancelling first stops and joins the old thread, so its native stop on the same handle
		// is finished before the new thread starts.
		cancelTts();
		onlineTtsThread = new OnlineTtsThread(jniClient, audioTrack, text, onlineHandle);
		onlineTtsThread.startPlayTts();
	}

	public void cancelTts() {
		SdkLogMgr.d(TAG, "cancelTts");
		if (onlineTtsThread != null) {
			onlineTtsThread.stopPlayTts();
			onlineTtsThread = null;
			TtsHandler.removeAll();
		}
		SdkLogMgr.d(TAG, "cancelTts end");
	}

	/**
	 * 销毁资源
	 */
	public void release() {
		cancelTts();
		try {
			if (onlineHandle != 0) {
				jniClient.nativeRelease(onlineHandle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Zeroed even when nativeRelease throws, so playTts will not use the freed handle
			// afterwards.
			onlineHandle = 0;
		}

	}
}
