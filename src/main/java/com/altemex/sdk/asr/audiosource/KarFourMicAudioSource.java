/*
 * Records 16 kHz mono 16-bit PCM with the platform AudioRecord and controls the four-microphone
 * board through AudioManager parameter strings of the form key=value. Setters send such strings
 * and return 0 regardless of outcome, and getters query a key and take the text after '=' with
 * splitValue. The recorder is built once in the constructor and only started and stopped
 * afterwards, with audioOpened guarding against a second start.
 */
package com.altemex.sdk.asr.audiosource;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.altemex.sdk.utils.SdkLogMgr;

import java.util.Arrays;

public class KarFourMicAudioSource extends BaseAudioSource {

    private static final int SIMPLE_RATE = 16000;
    private AudioRecord audioRecord;
    private volatile boolean audioOpened;
    private AudioManager audioManager;

    public KarFourMicAudioSource(Context context) {
        audioOpened = false;
        // The platform minimum buffer for this format is used as the recorder's buffer size.
        int bufferSizeInBytes = AudioRecord.getMinBufferSize(SIMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        SdkLogMgr.d(TAG, "bufferSizeInBytes:" + bufferSizeInBytes);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SIMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public int openAudioIn() {
        SdkLogMgr.d(TAG, "openAudioIn:" + audioOpened);
        if (audioOpened) return 0;
        try {
            // An AudioRecord that failed to initialize cannot record, so the open fails with -1.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) return -1;

            audioRecord.startRecording();
            audioOpened = true;
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int readData(byte[] buffer, int length) {
        int read = audioRecord.read(buffer, 0, length);
        // When more than one recorder is reported, the whole buffer is zeroed but the read count
        // is still returned, so the caller gets silence of the usual length.
        if (getUniAudioRecorderCount() > 1) {
            Arrays.fill(buffer, (byte) 0);
        }
        return read;
    }

    @Override
    public void closeAudioIn() {
        SdkLogMgr.d(TAG, "closeAudioIn");
        // Stopping is skipped for an uninitialized recorder, and audioOpened is then left as it
        // was.
        if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.stop();
            audioOpened = false;
        }
    }

    @Override
    public void set4MicWakeUpStatus(boolean status) {
        int STATUS_KUNCUN_WAKE_UP = 0;
        int STATUS_KUNCUN_NO_WAKE_UP = 1;
        // true maps to 0 and false maps to 1 in the parameter value.
        int wakeUpStatus = status ? STATUS_KUNCUN_WAKE_UP : STATUS_KUNCUN_NO_WAKE_UP;
        SdkLogMgr.d(TAG, "set4MicWakeUpStatus:" + status + ",status:" + wakeUpStatus);
        audioManager.setParameters("set4MicWakeUpStatus=" + wakeUpStatus);
    }

    @Override
    public int set4MicUtteranceTimeLen(int timeLen) {
        SdkLogMgr.d(TAG, "set4MicUtteranceTimeLen:" + timeLen);
        audioManager.setParameters("set4MicUtteranceTimeLen=" + timeLen);
        return 0;
    }

    @Override
    public int set4MicDelayTime(int time) {
        SdkLogMgr.d(TAG, "set4MicDelayTime:" + time);
        audioManager.setParameters("set4MicDelayTime=" + time);
        return 0;
    }

    @Override
    public int get4MicDoaResult() {
        return doaResult;
    }

    @Override
    public String get4MicBoardVersion() {
        String parameters = audioManager.getParameters("get4MicBoardVersion");
        SdkLogMgr.d(TAG, "get4MicBoardVersion:" + parameters);
        return splitValue(parameters);
    }

    @Override
    public int set4MicDebugMode(int mode) {
        return 0;
    }

    @Override
    public int close4MicAlgorithm(int status) {
        SdkLogMgr.d(TAG, "close4MicAlgorithm:" + status);
        audioManager.setParameters("close4MicAlgorithm=" + status);
        return 0;
    }

    /**
     * Returns the second piece of a split on '=', for example "2" from
     * "getUniAudioRecorderCount=2"; with no '=' or a null string the exception is swallowed and ""
     * is returned.
     */
    private String splitValue(String parameterString) {
        String result = "";
        try {
            String[] split = parameterString.split("=");
            result = split[1];
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public int getUniAudioRecorderCount() {
        SdkLogMgr.pro(TAG, "getUniAudioRecorderCount start");
        String parameters = audioManager.getParameters("getUniAudioRecorderCount");
        SdkLogMgr.pro(TAG, "getUniAudioRecorderCount:" + parameters);
        String s = splitValue(parameters);
        // An empty or non-numeric reply falls back to 1, which leaves readData's buffer untouched.
        if (!TextUtils.isEmpty(s)) {
            try {
                return Integer.parseInt(s);
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }
        }
        return 1;
    }

    @Override
    public void calc4MicDoaResult() {
        String parameters = audioManager.getParameters("get4MicDoaResult");
        SdkLogMgr.d(TAG, "calc4MicDoaResult:" + parameters);
        String s = splitValue(parameters);
        if (!TextUtils.isEmpty(s)) {
            // A reply that does not parse leaves the previous doaResult in place.
            try {
                doaResult = Integer.parseInt(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isNeedDoa() {
        return true;
    }
}
