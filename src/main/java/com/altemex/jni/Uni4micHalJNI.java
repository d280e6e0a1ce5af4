/*
 * Declares the native calls of the uni4michal library for the four-microphone board; the library
 * is loaded with the class. openAudioIn returns the long handle that the recorder, read and close
 * calls take. The remaining calls set or read board-wide values without a handle.
 */
package com.altemex.jni;

/**
 * HAL of the four-microphone board.
 */
public class Uni4micHalJNI {

    static {
        System.loadLibrary("uni4michal");
    }

    public native int initHal(int type, String authorization);

    public native long openAudioIn(int channel);

    public native int startRecorder(long handle);

    public native int readData(long handle, byte[] buffer, int size);

    public native int stopRecorder(long handle);

    public native int closeAudioIn(long handle);

    public native int set4MicWakeUpStatus(int status);

    public native int set4MicUtteranceTimeLen(int timeLen);

    public native int set4MicDelayTime(int time);

    public native String get4MicBoardVersion();

    public native int set4MicDebugMode(int mode);

    public native int close4MicAlgorithm(int status);

    public native int get4MicDoaResult();

    public native int get4MicRecordercount();

    public native int set4MicSSLON(int status);
}
