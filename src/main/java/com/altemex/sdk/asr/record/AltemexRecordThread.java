/*
 * Reads audio from a wrapped IAudioSource on its own top-priority thread and adds each chunk to
 * every registered DynamicByteBuffer, so several consumers share one stream. Consumers join and
 * leave through addRecordBuffer, removeRecordBuffer and removeBufferList, all guarded by the
 * class-wide LOCKER, which the read loop also holds while it reads and hands out. Outside wake-up
 * state each chunk can also feed a VAD and a volume callback, with events sent through AsrHandler.
 * set4MicWakeUpStatus switches that state and re-arms the VAD, and the remaining IAudioSource
 * methods forward to the wrapped source. startRecord opens the source and starts the loop;
 * stopRecord ends the loop, waits for it and closes the source.
 */
package com.altemex.sdk.asr.record;

import com.altemex.sdk.asr.AsrError;
import com.altemex.sdk.asr.AsrEvent;
import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.asr.audiosource.IAudioSource;
import com.altemex.sdk.asr.handler.AsrHandler;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.asr.vad.Vad;
import com.altemex.sdk.asr.vad.VadOption;
import com.altemex.sdk.asr.value.AsrRecordConst;
import com.altemex.sdk.utils.ByteArrayPool;
import com.altemex.sdk.utils.PcmUtils;
import com.altemex.sdk.utils.SdkLogMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AltemexRecordThread extends Thread implements IAudioSource {

    private static final String TAG = "AltemexRecord";
    private IAudioSource audioSource;
    private volatile boolean isRun = false;
    private List<DynamicByteBuffer> dynamicByteBufferList;
    /**
     * Static, so it is shared by every instance of this class, not only this thread's list.
     */
    private static final Object LOCKER = new Object();
    private Vad vad;
    /**
     * Starts true, so no VAD or volume work runs until set4MicWakeUpStatus(false) is called.
     */
    private boolean isWakeUp = true;
    /**
     * Bytes still to let through without VAD since the last switch out of wake-up; the VAD runs
     * only once this reaches zero or below.
     */
    private long ignoreLen = 0;
    private static final String RECORD_PCM_NAME = "record.pcm";
    /**
     * Cleared once the VAD reports an end or a timeout, so the VAD gets no more data until the
     * next switch out of wake-up sets it again.
     */
    private boolean needVad = true;

    public AltemexRecordThread(IAudioSource audioSource, Vad vad) {
        this.audioSource = audioSource;
        // A synchronized list, so the size checks and log lines in run can read it without taking
        // LOCKER.
        dynamicByteBufferList = Collections
                .synchronizedList(new ArrayList<DynamicByteBuffer>());
        this.vad = vad;
        this.setPriority(Thread.MAX_PRIORITY);
    }

    public void addRecordBuffer(DynamicByteBuffer dynamicByteBuffer) {
        synchronized (LOCKER) {
            dynamicByteBufferList.add(dynamicByteBuffer);
            SdkLogMgr.d("addRecordBuffer:" + dynamicByteBufferList.size());
        }
    }

    public void removeRecordBuffer(DynamicByteBuffer dynamicByteBuffer) {
        synchronized (LOCKER) {
            dynamicByteBufferList.remove(dynamicByteBuffer);
            SdkLogMgr.d("removeRecordBuffer:" + dynamicByteBufferList.size());
        }
    }

    @Override
    public void run() {
        super.run();
        SdkLogMgr.d(TAG, "record run");

        // isRun is volatile, so the false set by stopRecord is seen here and the loop ends after
        // its current pass.
        while (isRun) {
            // Unlocked first check; it is repeated under LOCKER because a buffer may be removed
            // between the two.
            if (dynamicByteBufferList.size() > 0) {
                SdkLogMgr.pro(TAG, "record read start");
                byte[] data = ByteArrayPool.getInstance(AsrParams.getRecordBufferSize()).getBuf();
                int len;
                // The read and the hand-out of its chunk hold the lock together, so a buffer that
                // is removed meanwhile (as at the hand-over from wake-up to one-shot) still gets
                // the chunk read while it was registered, and no chunk is read once none is left.
                synchronized (LOCKER) {
                    // If the list emptied after the first check, RECORD_SIZE_WAIT stands in for a
                    // read, so the pass only sleeps and reports no error.
                    len = dynamicByteBufferList.size() > 0 ? readData(data, data.length) : AsrRecordConst.RECORD_SIZE_WAIT;
                    if (len > 0) {
                        for (DynamicByteBuffer dynamicByteBuffer : dynamicByteBufferList) {
                            dynamicByteBuffer.addBuffer(data, len);
                        }
                    }
                }
                SdkLogMgr.pro(TAG, "read buffer:" + len + ",dynamicByteBufferList:" + dynamicByteBufferList.size());
                if (len > 0) {
                    PcmUtils.savePcm(RECORD_PCM_NAME, data, len, AsrParams.isSaveRecord());
                    // E.g. with 3200 left and 1600-byte reads, the first read leaves 1600 and is
                    // skipped, the second leaves 0 and goes to the VAD.
                    ignoreLen -= len;
                    if (ignoreLen > 0) {
                        SdkLogMgr.pro(TAG, "ignoreLen:" + ignoreLen + ",needVad:" + needVad);
                    } else {
                        if (AsrParams.isVadEnable() && !isWakeUp && vad != null && needVad) {
                            // feed the VAD in chunks of at most 320 bytes
                            for (int offset = 0; offset < len && needVad; offset += 320) {
                                // With len 1600 this makes five calls at offsets 0 to 1280; with
                                // len 1000 the last call gets the 40 bytes at offset 960. The loop
                                // stops early once needVad is cleared.
                                int vadResult = vad.processData(data, offset, Math.min(320, len - offset));
                                // A negative result is taken as speech start and a positive one as
                                // the end of detection; zero sends nothing.
                                if (vadResult < 0) {
                                    SdkLogMgr.d(TAG, "speech start");
                                    AsrHandler.callBackEvent(AsrEvent.ASR_EVENT_VAD_SPEECH_START);
                                }
                                if (vadResult > 0) {
                                    needVad = false;
                                    // 1001 maps to the front-time-out event and any other positive
                                    // value to speech end.
                                    if (vadResult == 1001) {
                                        SdkLogMgr.d(TAG, "speech time out");
                                        AsrHandler.callBackEvent(AsrEvent.ASR_EVENT_VAD_FRONT_TIME_OUT);
                                    } else {
                                        SdkLogMgr.d(TAG, "speech time end");
                                        AsrHandler.callBackEvent(AsrEvent.ASR_EVENT_VAD_SPEECH_END);
                                    }
                                }
                            }
                        }
                    }
                    // Volume is computed over the whole chunk, including reads still inside the
                    // ignore window.
                    if (AsrParams.isCallBackVolume() && !isWakeUp) {
                        int volume = PcmUtils.calcVolume(data, len);
                        AsrHandler.callBackResult(AsrEvent.ASR_EVENT_SPEECH_VOLUME,
                                String.valueOf(volume));
                    }
                } else {
                    SdkLogMgr.d("read buffer:" + len);
                    // Any non-positive value other than the two known codes is reported as a
                    // record error.
                    if (len != AsrRecordConst.RECORD_SIZE_WAIT && len != AsrRecordConst.RECORD_FILE_OVER) {
                        AsrHandler.callBackError(AsrError.ASR_ERROR_RECORD);
                    }
                    // The end-of-file code stops the loop from inside; stopRecord must still be
                    // called to close the source.
                    if (len == AsrRecordConst.RECORD_FILE_OVER) {
                        SdkLogMgr.d("record_file_over");
                        isRun = false;
                        AsrHandler.callBackEvent(AsrEvent.ASR_EVENT_RECORD_FILE_OVER);
                    }
                    try {
                        // Back off before the next read whenever the read returned nothing.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Returned on both branches, so every pass gives its array back to the pool.
                ByteArrayPool.getInstance(AsrParams.getRecordBufferSize()).returnBuf(data);
                SdkLogMgr.pro(TAG, "record read end");
            } else {
                SdkLogMgr.d(TAG, "wait");
                try {
                    // No consumer is registered, so the loop polls again shortly instead of
                    // reading audio.
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        SdkLogMgr.d(TAG, "record end:" + isRun);
    }

    /**
     * Returns false and leaves the thread unstarted when the source fails to open. A Thread can be
     * started only once, so a second successful call throws IllegalThreadStateException.
     */
    public boolean startRecord() {
        SdkLogMgr.d(TAG, "startRecord");
        int res = audioSource.openAudioIn();
        if (res == 0) {
            PcmUtils.markData(RECORD_PCM_NAME, 1, AsrParams.isSaveRecord());
            // isRun has to be true before start(), or the loop would see false and exit at once.
            isRun = true;
            start();
            return true;
        }
        return false;
    }

    public void removeBufferList() {
        SdkLogMgr.d(TAG, "removeBufferList:" + isRun);
        synchronized (LOCKER) {
            // Clearing under LOCKER means the loop either gives its current chunk to the old
            // buffers or finds none on its next pass.
            dynamicByteBufferList.clear();
        }
    }

    public void stopRecord() {
        SdkLogMgr.d(TAG, "stopRecord:" + isRun);
        // A loop that ended by itself at the end of a file has cleared isRun; its source is
        // closed all the same.
        if (getState() != State.NEW) {
            try {
                isRun = false;
                // join waits for the loop to finish its current pass, so the source is not closed
                // in the middle of a read.
                join();
                audioSource.closeAudioIn();
                PcmUtils.closePcm(RECORD_PCM_NAME, AsrParams.isSaveRecord());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int openAudioIn() {
        return audioSource.openAudioIn();
    }

    @Override
    public int readData(byte[] audioData, int sizeInBytes) {
        return audioSource.readData(audioData, sizeInBytes);
    }

    @Override
    public void closeAudioIn() {
        audioSource.closeAudioIn();
    }

    @Override
    public void set4MicWakeUpStatus(boolean value) {
        // Set first, because run reads it to gate the VAD and the volume callbacks.
        this.isWakeUp = value;
        // Leaving wake-up with VAD enabled resets the VAD and reloads its options from AsrParams,
        // so setting changes apply from here; e.g. the default times 5.0 and 0.4 become 5000 and
        // 400.
        if (AsrParams.isVadEnable() &&  vad != null && !value) {
            needVad = true;
            vad.reset();
            vad.setOption(VadOption.UNI_VAD_OPTION_FRONT_SIL,
                    (int) (AsrParams.getVadFrontTime() * 1000));
            vad.setOption(VadOption.UNI_VAD_OPTION_BACK_SIL,
                    (int) (AsrParams.getVadBackTime() * 1000));
            // The minimum speech length is fixed at 500 here and does not come from AsrParams.
            vad.setOption(VadOption.UNI_VAD_OPTION_SPEECH_MIN_LEN, 500);
            vad.setOption(VadOption.UNI_VAD_OPTION_VOICE_RESTRAIN,
                    AsrParams.getVoiceRestrain());
            vad.setOption(VadOption.UNI_VAD_OPTION_VOICE_RESTRAIN_VALUE,
                    AsrParams.getVoiceRestrainValue());
            SdkLogMgr.d("frontSil:" + AsrParams.getVadFrontTime() + ",backSil:" + AsrParams.getVadBackTime());
        }
        if (!isWakeUp) {
            // The skip window restarts at every switch out of wake-up.
            ignoreLen = PcmUtils.pcmTimeToLen(AsrParams.getVadIgnoreTime(), 16000);
            set4MicSSLON(AsrParams.isDeviceCanRotate() ? 0 : 1);
            SdkLogMgr.kws("enter asr_normal");
        } else {
            SdkLogMgr.kws("enter wakeup_normal");
        }
        // The wrapped source is told last, after the local state is set.
        audioSource.set4MicWakeUpStatus(value);
    }

    @Override
    public int set4MicUtteranceTimeLen(int value) {
        // The wrapped source's result is dropped, and this and the other int setters below return
        // 0.
        audioSource.set4MicUtteranceTimeLen(value);
        return 0;
    }

    @Override
    public int set4MicDelayTime(int value) {
        audioSource.set4MicDelayTime(value);
        return 0;
    }

    @Override
    public String get4MicBoardVersion() {
        return audioSource.get4MicBoardVersion();
    }

    @Override
    public int set4MicDebugMode(int value) {
        audioSource.set4MicDebugMode(value);
        return 0;
    }

    @Override
    public int close4MicAlgorithm(int value) {
        audioSource.close4MicAlgorithm(value);
        return 0;
    }

    @Override
    public int get4MicDoaResult() {
        return audioSource.get4MicDoaResult();
    }

    @Override
    public int getUniAudioRecorderCount() {
        return audioSource.getUniAudioRecorderCount();
    }

    @Override
    public void calc4MicDoaResult() {
        audioSource.calc4MicDoaResult();
    }

    @Override
    public boolean isNeedDoa() {
        return audioSource.isNeedDoa();
    }

    @Override
    public int set4MicSSLON(int value) {
        return audioSource.set4MicSSLON(value);
    }

}
