/*
 * Writes raw PCM audio into files under a folder on external storage, converts PCM byte lengths to
 * milliseconds and back, and turns a buffer into a 0-100 volume level. savePcm and markData open
 * one append-mode stream per file name on first use and keep it in a shared map. closePcm flushes
 * and closes that stream and then removes it from the map. All the time and length arithmetic
 * assumes 16-bit samples of two bytes each.
 */
package com.altemex.sdk.utils;

import android.os.Environment;

import com.altemex.sdk.asr.param.AsrParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

public class PcmUtils {
    public static final String PCM_PATH = Environment.getExternalStorageDirectory() + File.separator + "altemex" + File.separator;
    private static HashMap<String, OutputStream> outputStreamMap = new HashMap<String, OutputStream>();

    private PcmUtils() {

    }

    /**
     * Holds 3200 zero bytes, and markData writes one copy per channel. At 16000 Hz this is
     * 3200*1000/32000 = 100 ms of silence per copy.
     */
    private static byte[] markData = new byte[100 * 16 * 2];

    static {
        Arrays.fill(markData, (byte) 0);
    }

    public static void markData(String fileName, int channel, boolean savePcm) {
        if (!savePcm) {
            return;
        }
        try {
            for (int i = 0; i < channel; i++) {
                getOutputStream(fileName).write(markData, 0, markData.length);
            }
            getOutputStream(fileName).flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void savePcm(String fileName, byte[] buffer, int size, boolean savePcm) {
        if (!savePcm) {
            return;
        }
        try {
            getOutputStream(fileName).write(buffer, 0, size);
            getOutputStream(fileName).flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭文件输出流
     *
     * @param savePcm  是否录音；不录音时只关闭仍打开的文件
     */
    public static void closePcm(String fileName, boolean savePcm) {
        // When not recording, a stream left open from earlier is still closed. Without the
        // containsKey check, getOutputStream would create an empty file just so it could be
        // closed.
        if (!savePcm && !outputStreamMap.containsKey(fileName)) {
            return;
        }
        try {
            getOutputStream(fileName).flush();
            getOutputStream(fileName).close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The entry is removed even if close fails, so the next write to this name opens a
            // fresh append stream.
            outputStreamMap.remove(fileName);
        }
    }

    /**
     * 根据pcm长度计算时间，单位ms
     *
     * @param pcmLen     pcm长度
     * @param sampleRate 采样率，比如16000
     */
    public static int pcmLenToTime(long pcmLen, int sampleRate) {

        // Bytes per second is sampleRate*2, so 32000 bytes at 16000 Hz gives 32000*1000/32000 =
        // 1000 ms.
        int time = (int) (pcmLen * 1000 / (sampleRate * 2));
        return time;
    }


    /**
     * 根据pcm长度计算时间，单位ms
     *
     * @param pcmLen      pcm长度
     * @param sampleRate  采样率，比如16000
     * @param sampleCount 录音声道数
     */
    public static int pcmLenToTime(long pcmLen, int sampleRate, int sampleCount) {

        // The result is also divided by the channel count: 64000 bytes at 16000 Hz with 2 channels
        // gives 2000/2 = 1000 ms. A sampleCount of 0 throws ArithmeticException.
        int time = (int) ((pcmLen * 1000 / (sampleRate * 2) / sampleCount));
        return time;
    }

    /**
     * 根据时间计算PCM长度
     *
     * @param time       单位ms
     * @param sampleRate 采样率
     */
    public static int pcmTimeToLen(int time, int sampleRate) {

        // time is widened to long before multiplying so the product cannot overflow an int. For
        // example, 1000 ms at 16000 Hz gives 32000 bytes.
        int len = (int) ((long) time * sampleRate * 2 / 1000);
        return len;
    }


    /**
     * 识别中，计算音量。
     * 根据PCM数据计算分贝值，y=10log10(平方均值)，再按最大音量线性换算到0-100。
     *
     * @param buffer 16位PCM数据
     * @param length buf中有效数据长度
     */
    public static int calcVolume(byte[] buffer, int length) {

        //偶数，16位pcm，每个short 2byte
        if (length % 2 != 0) {
            return 0;
        }

        long v = 0;
        // 将 buffer 内容取出，进行平方和运算
        for (int i = 0; i < length; i += 2) {
            // 这里没有做运算的优化，为了更加清晰的展示代码
            short data = (short) ((buffer[i + 1] & 0xff) << 8 | buffer[i] & 0xff);
            v += data * data;
        }
        // 平方和除以采样点个数，得到音量大小。
        float mean = 1.0F * v / (length / 2);
        float volume = (float) (10 * Math.log10(mean));

        // 线性放大
        int volumeInt = (int) (volume * 100.0F / AsrParams.getMaxVolume());
        if (volumeInt < 0) {
            volumeInt = 0;
        }
        if (volumeInt > 100) {
            volumeInt = 100;
        }
        return volumeInt;
    }


    /**
     * Creates any missing parent directories and opens the file in append mode, so repeated use of
     * the same name adds to the existing file.
     */
    private static OutputStream getOutputStream(String fileName) throws Exception {
        OutputStream outputStream = outputStreamMap.get(fileName);
        if (outputStream == null) {
            File file = new File(PCM_PATH + fileName);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            outputStream = new FileOutputStream(PCM_PATH + fileName, true);
            outputStreamMap.put(fileName, outputStream);
        }
        return outputStream;
    }


}
