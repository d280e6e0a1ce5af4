/*
 * Plays 16-bit mono PCM through an Android streaming AudioTrack on the music stream, at the sample
 * rate given to the constructor. The track is built on the first openAudioOut and reused after
 * that; closeAudioOut only stops it.
 */
package com.altemex.sdk.tts.audiotrack;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.utils.SdkLogMgr;

public class AndroidAudioTrack implements IAudioTrack {
	private static final String TAG = "AndroidAudioTrack";
	
	private AudioTrack audioTrack = null;
	private int sampleRate;
	private static int bufferSizeInBytes = 0;
	private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private static final int CHANNEL_OUT = AudioFormat.CHANNEL_OUT_MONO;
	private static final int MODE = AudioTrack.MODE_STREAM;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	public AndroidAudioTrack(int sampleRate){
		this.sampleRate = sampleRate;
	}
	
	@Override
	public int openAudioOut() {
		SdkLogMgr.d(TAG,"openAudioOut");
		// Created once, using the minimum buffer size for this rate; later opens reuse it.
		if (audioTrack == null) {
			bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRate,
					CHANNEL_OUT, ENCODING);
			audioTrack = new AudioTrack(STREAM_TYPE, sampleRate,
					CHANNEL_OUT, ENCODING,
					bufferSizeInBytes, MODE);
		}
		if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			audioTrack.play();
			return 0;
		}
		// -1 when the track failed to initialize; callers treat any nonzero result as failure.
		return -1;
	}

	@Override
	public int writeData(byte[] ttsbytes, int size) {
		if(audioTrack != null){
			return audioTrack.write(ttsbytes, 0,size);
		}else{
			// With no track yet, reports the whole chunk as written, so callers see every byte
			// consumed.
			return size;
		}
	}

	@Override
	public void closeAudioOut() {
		SdkLogMgr.d(TAG,"closeAudioOut");
		if (audioTrack != null) {
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				audioTrack.stop();
			}
		}
	}
	

	@Override
	public int getSimpleRate() {
		return sampleRate;
	}


}
