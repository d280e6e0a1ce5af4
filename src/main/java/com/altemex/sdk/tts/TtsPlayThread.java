/*
 * Plays TTS audio on its own top-priority thread, pulling fixed-size chunks from a
 * DynamicByteBuffer into an IAudioTrack until the buffer reports its end or stopPlayTts clears the
 * run flag. Only that end sends TTS_EVENT_PLAY_END, and an exception sends TTS_EVENT_PLAY_ERROR;
 * in every case the audio output is closed.
 */
package com.altemex.sdk.tts;

import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.SdkLogMgr;

public class TtsPlayThread extends Thread
{
	private static final String TAG = "TtsPlayThread";
	private IAudioTrack audioTrack;
	private byte[] ttsBuffer;
	private DynamicByteBuffer dynamicByteBuffer;
	private volatile boolean isRun = false;
	private int size = 0;

	/**
	 * 音频播放线程
	 * 
	 * @param audioTrack
	 *            AudioTrack封装类
	 * @param dynamicByteBuffer
	 *            动态byteBuffer
	 */
	public TtsPlayThread(IAudioTrack audioTrack, DynamicByteBuffer dynamicByteBuffer)
	{
		// The chunk size is fixed when the thread is built, so later buffer-size changes don't
		// affect it.
		this.ttsBuffer = new byte[TtsParams.getTtsBufferSize()];
		this.audioTrack = audioTrack;
		this.dynamicByteBuffer = dynamicByteBuffer;
		this.setPriority(MAX_PRIORITY);
	}

	@Override
	public void run()
	{
		try
		{
			super.run();
			size = 0;
			while (isRun)
			{
				if (dynamicByteBuffer.getBuffer(ttsBuffer,ttsBuffer.length))
				{
					SdkLogMgr.pro(TAG, "tts writeData");
					audioTrack.writeData(ttsBuffer, ttsBuffer.length);
					size = size + ttsBuffer.length;
				}
				else
				{
					// With no full chunk ready, at the end the leftover partial chunk is flushed;
					// otherwise the loop polls every 10 ms.
					if (dynamicByteBuffer.isEnd())
					{
						byte buffer[] = dynamicByteBuffer.getLastBuffer();
						if (buffer != null && buffer.length > 0)
						{
							audioTrack.writeData(buffer, buffer.length);
							size = size + buffer.length;
						}
						TtsHandler.callBackEvent(TtsEvent.TTS_EVENT_PLAY_END);
						SdkLogMgr.d(TAG, "tts end:" + size);
						break;
					}
					else
					{
						SdkLogMgr.d(TAG, "tts wait");
						try
						{
							Thread.sleep(10);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			TtsHandler.callBackError(TtsError.TTS_EVENT_PLAY_ERROR);
		}
		finally
		{
			audioTrack.closeAudioOut();
			isRun = false;
		}
	}

	public void stopPlayTts()
	{
		SdkLogMgr.d(TAG, "stopPlayTts:" + isRun);
		if (isRun)
		{
			isRun = false;
			try
			{
				// Waits for run to exit, so the audio output is closed by the time this returns.
				join();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void startPlayTts()
	{
		SdkLogMgr.d(TAG, "startPlayTts");
		// The flag is set before start so the loop runs at once; a Thread can start only once, so
		// each playback needs a new instance.
		isRun = true;
		this.start();
	}

}
