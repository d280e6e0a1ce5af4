/*
 * Audio sink that synthesis writes PCM into between open and close.
 */
package com.altemex.sdk.tts.impl;

public interface IAudioTrack {
	int openAudioOut();

	int writeData(byte[] ttsbytes, int size);

	void closeAudioOut();
	int getSimpleRate();
}
