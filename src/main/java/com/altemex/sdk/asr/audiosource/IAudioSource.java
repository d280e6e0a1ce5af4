/*
 * Contract shared by the audio inputs: open, read into a caller's buffer and close, plus
 * four-microphone board controls and direction-of-arrival queries that each implementation maps to
 * its own backend.
 */
package com.altemex.sdk.asr.audiosource;

public interface IAudioSource {
    int openAudioIn();

    int readData(byte[] buffer, int length);

    void closeAudioIn();

    void set4MicWakeUpStatus(boolean status);

    int set4MicUtteranceTimeLen(int timeLen);

    int set4MicDelayTime(int time);

    String get4MicBoardVersion();

    int set4MicDebugMode(int mode);

    int close4MicAlgorithm(int status);

    int get4MicDoaResult();

    int getUniAudioRecorderCount();

    void calc4MicDoaResult();

    boolean isNeedDoa();

    int set4MicSSLON(int status);
}
