/*
 * Negative TTS error codes; TtsPlayThread reports TTS_EVENT_PLAY_ERROR when its playback loop
 * throws.
 */
package com.altemex.sdk.tts;

public final class TtsError {
	private TtsError() {

	}
	/**
	 * TTS相关错误值定义
	 */
	public static final int TTS_ERROR_AUDIO_TRACK = -30000; // 播放器错误
	public static final int TTS_EVENT_PLAY_ERROR = -30001;
}
