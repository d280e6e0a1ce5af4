/*
 * Runs one offline synthesis of a text on its own thread. It feeds the engine's PCM samples into a
 * shared byte buffer, which a TtsPlayThread drains into the audio track. startPlayTts opens the
 * audio output, posts the play-start event, sets the text and starts the thread. run then pulls
 * samples until the engine returns none and marks the buffer's end. stopPlayTts stops the player
 * and waits for run to finish, after which the engine handle has been cancelled.
 */
package com.altemex.sdk.tts.offline;

import cn.gardario.tts.offline.lib.YzsTts;

import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.tts.TtsAddPara;
import com.altemex.sdk.tts.TtsError;
import com.altemex.sdk.tts.TtsEvent;
import com.altemex.sdk.tts.TtsPlayThread;
import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.PcmUtils;
import com.altemex.sdk.utils.SdkLogMgr;
import com.altemex.sdk.utils.StringUtils;

public class OfflineTtsThread extends Thread {
	private static final String TAG = "OfflineTtsThread";

	private long ttsHandle;
	private YzsTts yzsTts;
	/**
	 * Volatile because stopPlayTts clears it from another thread, and the run loop must see that
	 * change at its next check.
	 */
	private volatile boolean isRun = false;
	/**
	 * Static, so all instances share one buffer. run clears it at start, which relies on the
	 * previous thread having been joined first.
	 */
	private static DynamicByteBuffer dynamicTtsBuffer = new DynamicByteBuffer(160 * 1000 * 2, false);
	private TtsPlayThread ttsPlayThread;
	private byte[] ttsBuffer = new byte[TtsParams.getTtsBufferSize()];
	private IAudioTrack audioTrack;
	private String text;
	private int totalSize = 0;
	private String ttsFileName;

	public OfflineTtsThread(YzsTts yzsTts,IAudioTrack audioTrack,String text,long ttsHandle) {
		this.yzsTts = yzsTts;
		this.audioTrack = audioTrack;
		this.text = text;
		this.ttsHandle = ttsHandle;
		this.setPriority(Thread.MAX_PRIORITY);
		//调试用
		ttsFileName = StringUtils.getDateStr() + ":offline:"+text+":sampleRate:"+ TtsParams.getTtsSampleRate() + ".pcm";
	}

	@Override
	public void run() {
		super.run();
		try {
			SdkLogMgr.d(TAG,"online tts thread run tts buffer time wait:"
					+ PcmUtils.pcmLenToTime(ttsBuffer.length, TtsParams.getTtsSampleRate()));
			dynamicTtsBuffer.clear();
			totalSize = 0;
			ttsPlayThread = new TtsPlayThread(audioTrack,dynamicTtsBuffer);
			ttsPlayThread.startPlayTts();
			while (isRun) {
				// Samples are pulled only while fewer than 180000 bytes wait to be played.
				// Otherwise the thread sleeps 50 ms, so the engine never runs far ahead of
				// playback.
				if (dynamicTtsBuffer.getSize() < 45 * 1000 * 2 * 2) {
					// 1. 处理语音合成消息
					int size = yzsTts.receiveSamples(ttsHandle, ttsBuffer);
					if (size > 0) {
						totalSize += size;
						SdkLogMgr.pro(TAG,"ttsBuffer.length:" + ttsBuffer.length + ",size:" + size +",totalSize:"+totalSize);
						dynamicTtsBuffer.addBuffer(ttsBuffer, size);
						PcmUtils.savePcm(ttsFileName, ttsBuffer, size, TtsParams.isSaveTts());
					} else {
						//tts引擎没有返回数据，则表示合成结束
						SdkLogMgr.d(TAG,"size == 0");
						// A result of zero or less ends synthesis. The end mark also tells the
						// finally block to leave the player running rather than stop it.
						dynamicTtsBuffer.setEnd(true);
						break;
					}
				} else  {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SdkLogMgr.d(TAG,"tts thread buffer enough wait");
				}
			}
		} catch (Exception e) {
			SdkLogMgr.d(TAG,"tts exception");
			TtsHandler.callBackError(TtsError.TTS_EVENT_PLAY_ERROR);
			e.printStackTrace();
		} finally {
			// Runs on normal end, stop or exception, so the engine handle is always cancelled
			// before the thread exits. A player that never got the end mark (a stop before it
			// started, or an exception) is stopped here.
			isRun = false;
			TtsPlayThread player = ttsPlayThread;
			if (player != null && !dynamicTtsBuffer.isEnd()) {
				player.stopPlayTts();
			}
			if(TtsParams.isSaveTts()){
				//调试用
				PcmUtils.closePcm(ttsFileName, TtsParams.isSaveTts());
			}
			SdkLogMgr.d(TAG,"offline tts cancel");
			yzsTts.cancel(ttsHandle);
			SdkLogMgr.d(TAG,"offline tts cancel end");
		}
		SdkLogMgr.d(TAG,"tts thread stop");
	}

	public void stopPlayTts() {
		SdkLogMgr.d(TAG,"stopPlayTts:"+isRun);
		if (ttsPlayThread != null) {
			ttsPlayThread.stopPlayTts();
			ttsPlayThread = null;
		}
		// Joins only while running; after a failed start or a finished run, isRun is already
		// false.
		if (isRun) {
			isRun = false;
			try {
				join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 打开音频输出并开始合成，返回是否启动成功
	 */
	public boolean startPlayTts() {
		// isRun is set before start so the run loop's first check passes. The text is set on the
		// engine before the thread begins pulling samples.
		if (audioTrack.openAudioOut() == 0) {
			SdkLogMgr.d(TAG,"startPlayTts openAudioOut success");
			isRun = true;
			TtsHandler.callBackEvent(TtsEvent.TTS_EVENT_PLAY_START);
			TtsAddPara.addTtsPara(yzsTts, ttsHandle);
			yzsTts.setText(ttsHandle, text);// 合成并播放
			this.start();
		} else {
			SdkLogMgr.e(TAG,"startPlayTts openAudioOut fail");
			TtsHandler.callBackError(TtsError.TTS_ERROR_AUDIO_TRACK);
			return false;
		}
		return true;
	}

}
