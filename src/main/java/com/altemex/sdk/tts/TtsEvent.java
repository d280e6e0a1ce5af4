/*
 * TTS playback event codes; TtsPlayThread sends TTS_EVENT_PLAY_END after writing the buffer's
 * final data.
 */
package com.altemex.sdk.tts;

public final class TtsEvent {
	private TtsEvent() {

	}

	/**
	 * TTS相关事件值定义
	 */
	public static final int TTS_EVENT_PLAY_END = 2201; // tts播放结束
	public static final int TTS_EVENT_PLAY_START = 2202; // tts播放开始

}
