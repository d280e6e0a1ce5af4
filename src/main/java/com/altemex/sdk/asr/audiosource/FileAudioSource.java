/*
 * Replays a file as a paced audio stream. openAudioIn opens the file, and each readData first
 * sleeps for as long as the requested length would take to play at 16000 Hz with the given channel
 * count, then reads. closeAudioIn releases the file, and failures return -1 instead of throwing.
 */
package com.altemex.sdk.asr.audiosource;

import android.text.TextUtils;

import com.altemex.sdk.asr.value.AsrRecordConst;
import com.altemex.sdk.utils.PcmUtils;

import java.io.FileInputStream;
import java.io.InputStream;

public class FileAudioSource extends BaseAudioSource {

    private String filePath;
    private InputStream inputStream;
    private int channel;

    public FileAudioSource(String filePath, int channel) {
        this.filePath = filePath;
        this.channel = channel;
    }

    @Override
    public int openAudioIn() {
        try {
            if (TextUtils.isEmpty(filePath)) {
                return -1;
            }

            inputStream = new FileInputStream(filePath);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int readData(byte[] buffer, int length) {
        try {
            try {
                Thread.sleep(PcmUtils.pcmLenToTime(length, 16000, channel));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int readResult = inputStream.read(buffer, 0, length);
            // End of file is reported as RECORD_FILE_OVER rather than -1, so callers can tell it
            // apart from an error.
            if (readResult == -1) {
                return AsrRecordConst.RECORD_FILE_OVER;
            }
            return readResult;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void closeAudioIn() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing the reference in finally lets close be called again without touching a
            // closed stream.
            inputStream = null;
        }
    }
}
