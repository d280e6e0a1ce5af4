/*
 * Wraps another IAudioSource and runs echo cancellation between it and the reader. openAudioIn
 * opens the inner source, configures the shared AEC instance, clears the buffer and starts a
 * max-priority AECThread. That thread reads blocks from the inner source, passes them through
 * aec.process and appends the output to a static DynamicByteBuffer, which readData only drains.
 * closeAudioIn stops and joins the thread, including its final aec.getlast flush, before closing
 * the inner source. The 4-mic calls forward to the inner source, except set4MicSSLON.
 */
package com.altemex.sdk.asr.audiosource;

import com.altemex.jni.AEC;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.asr.value.AsrRecordConst;
import com.altemex.sdk.utils.PcmUtils;
import com.altemex.sdk.utils.SdkLogMgr;

import java.util.Arrays;

public class AecAudioSource implements IAudioSource {

    private static final String TAG = "AecAudioSource";
    private byte[] audioBuffer;
    /**
     * Static, so all instances share one 640000-byte buffer; each openAudioIn clears it.
     */
    private static DynamicByteBuffer dynamicByteBuffer = new DynamicByteBuffer(640000,false);
    private IAudioSource audioSource;
    private AEC aec;
    private AECThread aecThread;

    // 用于记录前后的音频变化
    private int sizeBefore = 0;
    private int sizeAfter = 0;

    private final static String BEFORE_AEC_PCM = "beforeAec.pcm";

    private final static String AFTER_AEC_PCM = "afterAec.pcm";


    public AecAudioSource(IAudioSource audioSource) {
        this.aec = AEC.getInstance();
        this.audioSource = audioSource;
    }

    /**
     * The read block is twice the record buffer size. For example, a record size of 1280 gives
     * 2560-byte blocks, and the array is reallocated only when that size changes. Any old thread
     * is stopped first, so only one thread writes to the shared buffer.
     */
    private void startAecThread() {
        if(audioBuffer == null || audioBuffer.length != AsrParams.getRecordBufferSize() *2 ) {
            audioBuffer = new byte[AsrParams.getRecordBufferSize() *2 ];
        }
        SdkLogMgr.d(TAG,"audioBuffer size:"+audioBuffer.length);
        stopAecThread();
        aecThread = new AECThread();
        aecThread.setPriority(Thread.MAX_PRIORITY);
        aecThread.startAec();
    }

    private void stopAecThread() {
        if(aecThread != null) {
            aecThread.stopAec();
            aecThread = null;
        }
    }

    @Override
    public int openAudioIn() {
        // AEC setup, buffer clearing and the thread start happen only when the inner source opened
        // with 0. The inner result is returned unchanged; on failure no thread runs, so readData
        // keeps reporting a wait.
        int ret = audioSource.openAudioIn();
        if(ret == 0) {
            aec.setOptionInt(0, 600);
            aec.setOptionInt(2, 1);
            aec.setOptionInt(3, AsrParams.getAecMicChannel());
            aec.reset(0, 0);

            PcmUtils.markData(BEFORE_AEC_PCM, 2, AsrParams.isSaveRecord());
            PcmUtils.markData(AFTER_AEC_PCM, 1, AsrParams.isSaveRecord());
            dynamicByteBuffer.clear();
            startAecThread();
        }

        return ret;
    }

    @Override
    public int readData(byte[] pcmData, int length) {

        boolean isSuccess = dynamicByteBuffer.getBuffer(pcmData, length);
        if(isSuccess) {
            return length;
        }else {
            return AsrRecordConst.RECORD_SIZE_WAIT;
        }
    }

    @Override
    public void closeAudioIn() {
        // The thread is stopped before the inner source closes, so no read hits a closed source
        // and the getlast output is added first.
        stopAecThread();
        PcmUtils.closePcm(BEFORE_AEC_PCM, AsrParams.isSaveRecord());
        PcmUtils.closePcm(AFTER_AEC_PCM, AsrParams.isSaveRecord());

        audioSource.closeAudioIn();
    }


    @Override
    public void set4MicWakeUpStatus(boolean wakeup) {
        audioSource.set4MicWakeUpStatus(wakeup);
    }

    @Override
    public int set4MicUtteranceTimeLen(int nCycleCountWhenSilent) {
        return audioSource.set4MicUtteranceTimeLen(nCycleCountWhenSilent);
    }

    @Override
    public int set4MicDelayTime(int iTime) {
        return audioSource.set4MicDelayTime(iTime);
    }

    @Override
    public String get4MicBoardVersion() {
        return audioSource.get4MicBoardVersion();
    }

    @Override
    public int set4MicDebugMode(int iMode) {
        return audioSource.set4MicDebugMode(iMode);
    }

    @Override
    public int close4MicAlgorithm(int iCloseWhat) {
        return audioSource.close4MicAlgorithm(iCloseWhat);
    }

    @Override
    public int get4MicDoaResult() {
        return audioSource.get4MicDoaResult();
    }

    @Override
    public int set4MicSSLON(int algorithmOffset) {
        return 0;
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

    private class AECThread extends Thread {
        /**
         * Volatile because stopAec writes it from the caller's thread while run reads it in its
         * loop.
         */
        private volatile boolean isRun = false;

        public void startAec() {
            isRun = true;
            // The byte counters restart for each session before the thread starts.
            sizeAfter = 0;
            sizeBefore = 0;
            start();
        }

        /**
         * join blocks until run exits. The loop checks isRun only between reads, so stopping waits
         * for the current inner readData to return.
         */
        public void stopAec() {
            isRun = false;
            try {
                join();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Null or empty AEC output is skipped. The addBuffer result is ignored, so a block that
         * does not fit is only logged by DynamicByteBuffer.
         */
        private void addBuffer(byte[] data) {
            if(data != null && data.length >0) {
                sizeAfter += data.length;
                SdkLogMgr.pro("aec sizeAfter:"+sizeAfter+",sizeBefore:"+sizeBefore);
                PcmUtils.savePcm(AFTER_AEC_PCM, data, data.length, AsrParams.isSaveRecord());
                dynamicByteBuffer.addBuffer(data, data.length);
            }
        }

        @Override
        public void run() {
            super.run();
            while (isRun) {
                int readNum = audioSource.readData(audioBuffer, audioBuffer.length);
                SdkLogMgr.pro("read size:"+readNum+",audioBuffer:"+audioBuffer.length+",record size:"+AsrParams.getRecordBufferSize());

                sizeBefore += readNum;
                if(readNum >0) {
                    PcmUtils.savePcm(BEFORE_AEC_PCM, audioBuffer, readNum, AsrParams.isSaveRecord());
                    byte[] data;
                    // A full read is passed as is. A short read is copied to its exact length so
                    // the AEC sees only the bytes that were read.
                    if(readNum == audioBuffer.length) {
                        data  = aec.process(audioBuffer, null);
                    }else {
                        data = aec.process(Arrays.copyOfRange(audioBuffer, 0, readNum), null);
                    }
                    addBuffer(data);
                }
            }
            // After the loop ends, aec.getlast supplies the remaining output, which is buffered
            // before the thread exits.
            byte[] data = aec.getlast();
            addBuffer(data);
        }
    }
}
