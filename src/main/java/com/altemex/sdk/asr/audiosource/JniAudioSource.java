/*
 * Reads microphone audio and drives the four-microphone board through the native Uni4micHalJNI
 * wrapper. The constructor initializes the HAL once and records success in init; openAudioIn,
 * readData and closeAudioIn depend on it, while the other controls pass straight through. readData
 * either returns the native data as is or, in four-mic mode, keeps one 16-bit channel of each
 * stereo frame. DOA is polled by calc4MicDoaResult and cached in doaResult for get4MicDoaResult.
 */
package com.altemex.sdk.asr.audiosource;

import android.util.Base64;

import com.altemex.jni.Uni4micHalJNI;
import com.altemex.sdk.asr.value.AsrRecordConst;
import com.altemex.sdk.utils.SdkLogMgr;

public class JniAudioSource implements IAudioSource {

    private static final String TAG = "JniAudioSource";
    private Uni4micHalJNI uni4micHalJNI;
    private long fourMicHandle;
    private boolean init;
    private boolean isSingleChannel;
    /**
     * Set to true in the constructor and changed nowhere here, so isNeedDoa always reports true.
     */
    private boolean isNeedDoa;
    private volatile boolean audioOpened;
    /**
     * Scratch buffer for stereo reads, kept between calls and reallocated only when a larger
     * request comes in.
     */
    private byte[] audioBuffer;
    protected int doaResult;

    public int getUseAudioChannel() {
        return useAudioChannel;
    }

    public void setUseAudioChannel(int useAudioChannel) {
        this.useAudioChannel = useAudioChannel;
    }

    private int useAudioChannel;

    public JniAudioSource(boolean isSingleChannel) {
        uni4micHalJNI = new Uni4micHalJNI();
        fourMicHandle = -1;
        init = false;
        isNeedDoa = true;
        audioOpened = false;
        doaResult = 0;
        useAudioChannel = 0;

        // initHal receives Base64 of "Altemex:<current millis>". NO_WRAP keeps it on one line.
        String authorization = "Altemex";
        long time = System.currentTimeMillis();
        String logString = authorization + ":" + time;
        logString = Base64.encodeToString(logString.getBytes(), Base64.NO_WRAP);
        this.isSingleChannel = isSingleChannel;

        int initCode = uni4micHalJNI.initHal(1, logString);
        SdkLogMgr.d(TAG, "initCode:" + initCode);
        // Only a zero code counts as success, and in that case the algorithm is switched with
        // close4MicAlgorithm(0) before any recording starts.
        if (initCode == 0) {
            init = true;
            uni4micHalJNI.close4MicAlgorithm(0);
        }
    }

    @Override
    public int openAudioIn() {
        SdkLogMgr.d(TAG, "openAudioIn isInit:" + init + ",audioOpened:" + audioOpened);
        if (!init) return -1;
        if (audioOpened) return 0;
        try {
            // The handle returned here is the one readData, stopRecorder and closeAudioIn use; it
            // stays -1 until this line runs.
            fourMicHandle = uni4micHalJNI.openAudioIn(2);
            SdkLogMgr.d(TAG, "openAudioIn fourMicHandle:" + fourMicHandle);
            int status = uni4micHalJNI.startRecorder(fourMicHandle);
            SdkLogMgr.d(TAG, "openAudioIn status:" + status);
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int readData(byte[] buffer, int length) {
        if (!init) return -1;
        // A positive recorder count from the HAL makes both branches return RECORD_SIZE_WAIT after
        // the read, so the bytes just read are dropped.
        int count = getUniAudioRecorderCount();
        if (isSingleChannel) {
            int read = uni4micHalJNI.readData(fourMicHandle, buffer, length);
            SdkLogMgr.pro(TAG, "getUniAudioRecorderCount:" + count + ",read:" + read);
            if (count > 0) {
                return AsrRecordConst.RECORD_SIZE_WAIT;
            } else {
                return read;
            }
        } else {
            // source4mic
            if (audioBuffer == null || audioBuffer.length < length * 2) {
                audioBuffer = new byte[length * 2];
            }
            int read = uni4micHalJNI.readData(fourMicHandle, audioBuffer, length * 2);
            SdkLogMgr.pro(TAG, "getUniAudioRecorderCount:" + count + ",read:" + read);
            if (count > 0) {
                return AsrRecordConst.RECORD_SIZE_WAIT;
            }
            // A read that is not a positive multiple of 4 would leave a partial frame, so it is
            // treated as an error.
            if (read <= 0 || read % 4 != 0) {
                return -1;
            }
            // 控制使用4mic单声道的左右声道
            if (getUseAudioChannel() == 0) {
                // 左声道 0 - 1 ; 4 - 5; 8 - 9
                for (int i = 0; i < (read / 4); i++) {
                    buffer[i * 2] = audioBuffer[i * 4];
                    buffer[i * 2 + 1] = audioBuffer[i * 4 + 1];
                }
            } else {
                // 右声道 2 - 3; 6 - 7; 10 - 11
                for (int i = 0; i < (read / 4); i++) {
                    buffer[i * 2] = audioBuffer[i * 4 + 2];
                    buffer[i * 2 + 1] = audioBuffer[i * 4 + 3];
                }
            }
            // Half the bytes read, since only one of the two 2-byte samples in each frame is kept.
            return read / 2;
        }
    }

    @Override
    public void closeAudioIn() {
        SdkLogMgr.d(TAG, "closeAudioIn:" + init);
        if (init) {
            // The recorder is stopped before its handle is closed, and audioOpened is cleared only
            // when init is true.
            int stop = uni4micHalJNI.stopRecorder(fourMicHandle);
            SdkLogMgr.d(TAG, "uni4micHalJNI stop:" + stop);
            int close = uni4micHalJNI.closeAudioIn(fourMicHandle);
            SdkLogMgr.d(TAG, "uni4micHalJNI close:" + close);
            audioOpened = false;
        }
    }

    @Override
    public void set4MicWakeUpStatus(boolean status) {
        SdkLogMgr.d(TAG, "setIsWakeUp:" + init);
        if (init) {
            if (status) {
                // The HAL takes 0 for woken up and 1 for not woken up, the inverse of the boolean.
                uni4micHalJNI.set4MicWakeUpStatus(0);
            } else {
                uni4micHalJNI.set4MicWakeUpStatus(1);
            }
        }
    }

    @Override
    public int set4MicUtteranceTimeLen(int timeLen) {
        return uni4micHalJNI.set4MicUtteranceTimeLen(timeLen);
    }

    @Override
    public int set4MicDelayTime(int time) {
        return uni4micHalJNI.set4MicDelayTime(time);
    }

    @Override
    public String get4MicBoardVersion() {
        return uni4micHalJNI.get4MicBoardVersion();
    }

    @Override
    public int set4MicDebugMode(int mode) {
        return uni4micHalJNI.set4MicDebugMode(mode);
    }

    @Override
    public int close4MicAlgorithm(int status) {
        return uni4micHalJNI.close4MicAlgorithm(status);
    }

    @Override
    public int get4MicDoaResult() {
        return doaResult;
    }

    @Override
    public int getUniAudioRecorderCount() {
        return uni4micHalJNI.get4MicRecordercount();
    }

    @Override
    public void calc4MicDoaResult() {
        // Reads the current DOA value from the HAL into the cache that get4MicDoaResult returns.
        doaResult = uni4micHalJNI.get4MicDoaResult();
    }

    @Override
    public boolean isNeedDoa() {
        return isNeedDoa;
    }

    @Override
    public int set4MicSSLON(int status) {
        SdkLogMgr.d(TAG, "set4MicSSLON:" + status);
        return uni4micHalJNI.set4MicSSLON(status);
    }
}
