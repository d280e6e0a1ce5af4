/*
 * Records 16 kHz, 16-bit PCM from the default microphone through AudioRecord, using the channel
 * configuration given to the constructor. The AudioRecord is built once with the minimum buffer
 * size and kept until closeAudioIn releases it.
 */
package com.altemex.sdk.asr.audiosource;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.altemex.sdk.utils.SdkLogMgr;

public class AndroidRecordAudioSource extends BaseAudioSource{
    private final static int SIMPLE_RATE = 16000;
    private final static int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private int channel;
    private AudioRecord audioRecord;
    private int bufferSizeInBytes;
    private volatile boolean audioOpened = false;

    /**
     * channel is an AudioFormat channel configuration, passed unchanged to getMinBufferSize and to
     * AudioRecord.
     */
    public AndroidRecordAudioSource(int channel) {
        this.channel = channel;
    }

    @Override
    public int openAudioIn() {
        SdkLogMgr.d(TAG, "openAudioIn:"+audioOpened);
        // Opening twice is harmless: the second call returns 0 at once.
        if(audioOpened) return 0;
        try {
            if(audioRecord == null) {
                bufferSizeInBytes = AudioRecord.getMinBufferSize(SIMPLE_RATE, channel, ENCODING);
                SdkLogMgr.d(TAG, "bufferSizeInBytes:"+bufferSizeInBytes);

                audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SIMPLE_RATE, channel, ENCODING, bufferSizeInBytes);
            }

            if(audioRecord.getState() == audioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();
                audioOpened = true;
            }else {
                // A recorder that failed to initialize is kept, so the next open retries
                // startRecording on the same object instead of building a new one.
                return -1;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @Override
    public int readData(byte[] pcmData, int length) {
        // Returns the AudioRecord.read result: the byte count, or a negative error code.
        return audioRecord.read(pcmData, 0, length);
    }

    @Override
    public void closeAudioIn() {
        SdkLogMgr.d(TAG, "closeAudioIn");
        if(audioRecord != null) {
            // stop is called only on an initialized recorder. release and null always run, so the
            // next open builds a new one.
            if(audioRecord.getState() == audioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }

            audioRecord.release();
            audioRecord = null;
            audioOpened = false;
        }
    }
}
