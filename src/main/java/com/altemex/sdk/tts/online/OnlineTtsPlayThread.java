/*
 * Plays streamed TTS audio on its own thread by pulling fixed-size chunks from a shared dynamic
 * buffer and writing them to the audio track until the buffer reports its end. startPlayTts sets
 * the run flag before starting the thread, and stopPlayTts clears it and waits for run to return.
 * However the loop exits, the audio output is closed.
 */
package com.altemex.sdk.tts.online;

import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.tts.TtsError;
import com.altemex.sdk.tts.TtsEvent;
import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.SdkLogMgr;

public class OnlineTtsPlayThread extends Thread {
	private static final String TAG = "OnlineTtsPlayThread";
	/* 判断线程是否开启 */
	private volatile boolean isRun = false;
	/* 自定义缓存 */
	private byte[] ttsBuffer;
	private IAudioTrack audioTrack;
	private DynamicByteBuffer dynamicByteBuffer;

	public OnlineTtsPlayThread(IAudioTrack mAudioTrack,
			DynamicByteBuffer dynamicByteBuffer) {
		// The chunk size is fixed here, so every normal write sends exactly this many bytes.
		int ttsBufferSize = TtsParams.getTtsBufferSize();
		ttsBuffer = new byte[ttsBufferSize];
		this.audioTrack = mAudioTrack;
		this.dynamicByteBuffer = dynamicByteBuffer;
		// 设置线程优先级为最高
		setPriority(MAX_PRIORITY);
	}

	public void run() {
		try {
			super.run();
			while (isRun) {
				// A full chunk is read only when enough data is queued; otherwise the code checks
				// for the end or waits.
				if (dynamicByteBuffer.getBuffer(ttsBuffer, ttsBuffer.length)) {
					SdkLogMgr.pro(TAG, "tts writeData");
					audioTrack.writeData(ttsBuffer, ttsBuffer.length);
				} else {
					if (dynamicByteBuffer.isEnd()) {
						// Once the end is flagged, whatever getLastBuffer returns is written
						// before the play-end event is raised.
						byte[] lastBuffer = dynamicByteBuffer.getLastBuffer();
						audioTrack.writeData(lastBuffer, lastBuffer.length);
						// 播放结束事件
						TtsHandler.callBackEvent(TtsEvent.TTS_EVENT_PLAY_END);
						SdkLogMgr.d(TAG, "online tts play end");
						break;
					} else {
						SdkLogMgr.d(TAG, "tts wait");
						try {
							// Polls every 10 ms while the producer has not yet supplied a full
							// chunk.
							Thread.sleep(10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception ends playback with a play error instead of a play-end event.
			TtsHandler.callBackError(TtsError.TTS_EVENT_PLAY_ERROR);
		} finally {
			audioTrack.closeAudioOut();
			// Clearing the flag here means a later stopPlayTts call skips the join.
			isRun = false;
		}
	}

	/**
	 * 主动终止播音线程
	 */
	public void stopPlayTts() {
		SdkLogMgr.d(TAG, "stopPlayTts:" + isRun);
		if (isRun) {
			isRun = false;
			try {
				join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始播放语音
	 */
	public void startPlayTts() {
		SdkLogMgr.d(TAG, "startPlayTts");
		// The flag must be set before start, or the loop would exit at once.
		isRun = true;
		start();
	}

}
