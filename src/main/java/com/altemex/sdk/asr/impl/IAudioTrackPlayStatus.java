/*
 * Callbacks by which audio playback reports errors, start, pause, end and progress positions.
 */
package com.altemex.sdk.asr.impl;

/**
 * 云知声AudioTrack播放状态回调
 */
public interface IAudioTrackPlayStatus {
	void playError(String errorStr);
	void playStart(String playPath);
	void playPause(String playFile);
	void playEnd(String playState);
	void playDuration(int all, int current, String playFile);
}
