/*
 * Synthesizes one text online on its own thread and feeds the PCM to a TtsPlayThread through a
 * static buffer. startPlayTts opens audio output, sets isRun, reports play start and starts the
 * thread. run clears the buffer, starts the player, applies engine options, starts the native
 * session and sends the text. It then pulls result chunks into the buffer until status 2, an
 * engine error or a stop. The finally block stops a player that has no end mark, closes the PCM
 * dump and stops the native session; stopPlayTts stops the player and joins the thread.
 */
package com.altemex.sdk.tts.online;

import cn.gardario.tts.JniClient;
import cn.gardario.tts.TtsAudioFormat;

import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.tts.TtsError;
import com.altemex.sdk.tts.TtsEvent;
import com.altemex.sdk.tts.TtsPlayThread;
import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.PcmUtils;
import com.altemex.sdk.utils.SdkLogMgr;
import com.altemex.sdk.utils.StringUtils;

public class OnlineTtsThread extends Thread {

    private static final String TAG = "OnlineTtsThread";
    private JniClient jniClient;
    private IAudioTrack audioTrack;
    private String text;
    private long onlineTtsHandle;
    /**
     * Written by startPlayTts and stopPlayTts on the caller's thread and read by the loop in run;
     * volatile so the loop sees a stop.
     */
    private volatile boolean isRun = false;
    /**
     * Static, so every instance shares this buffer. Each run clears it, so only one thread may run
     * at a time. AltemexOnlineTts ensures this by cancelling the previous one first.
     */
    private static DynamicByteBuffer dynamicTtsBuffer = new DynamicByteBuffer(320000, false);
    private TtsPlayThread ttsPlayThread;
    private String ttsFileName;

    /**
     * Running sum of chunk lengths for this run, used only for logging.
     */
    private int totalSize=0;

    public OnlineTtsThread(JniClient jniClient, IAudioTrack audioTrack, String text,
                           long onlineTtsHandle) {
        super();
        this.jniClient = jniClient;
        this.audioTrack = audioTrack;
        this.text = text;
        this.onlineTtsHandle = onlineTtsHandle;
        setPriority(Thread.MAX_PRIORITY);
        // Name of the PCM dump file, built from the date, the text and the sample rate; it is
        // passed to savePcm and closePcm together with the isSaveTts flag.
        ttsFileName = StringUtils.getDateStr() + ":online:" + text + ":sampleRate:" + TtsParams.getTtsSampleRate() + ".pcm";
    }

    @Override
    public void run() {
        try {
            super.run();
            SdkLogMgr.d(TAG, "online tts thread run");
            // Cleared before the player is created so audio left over from an earlier run is not
            // played.
            dynamicTtsBuffer.clear();
            totalSize=0;
            ttsPlayThread = new TtsPlayThread(audioTrack, dynamicTtsBuffer);
            // The player is already reading from the buffer before the native session starts, so
            // the first chunk can play as soon as it arrives.
            ttsPlayThread.startPlayTts();
            setOnlineTtsParams();
            int ret = jniClient.nativeStart(onlineTtsHandle, TtsAudioFormat.getAudioFormat(),
                    TtsAudioFormat.getEncode());
            if (ret != 0) {
                SdkLogMgr.d(TAG, "online tts start error");
                // Setting the end mark lets the player finish instead of waiting for data; the
                // finally block then leaves the player running.
                dynamicTtsBuffer.setEnd(true);
                TtsHandler.callBackError(TtsError.TTS_EVENT_PLAY_ERROR);
                return;
            }
            ret = jniClient.nativeTextPut(onlineTtsHandle, text);
            if (ret != 0) {
                SdkLogMgr.d(TAG, "online tts setText error");
                dynamicTtsBuffer.setEnd(true);
                TtsHandler.callBackError(TtsError.TTS_EVENT_PLAY_ERROR);
                return;
            }
            SdkLogMgr.d(TAG, "online tts put text end");
            while (isRun) {
                // 缓冲区超过阈值时延时等待
                if (dynamicTtsBuffer.getSize() >= 18000) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // One-element arrays act as out-parameters that nativeGetResult fills with chunk
                // size, synthesis status and error code; they are new on each pass so no value
                // carries over.
                int[] retSize = new int[]{0};
                int[] retSyn = new int[]{0};
                int[] retErrCode = new int[]{0};
                byte[] ttsByteRet = jniClient.nativeGetResult(onlineTtsHandle, retSize, retSyn, retErrCode);
                if (retErrCode[0] != 0) {
                    SdkLogMgr.d(TAG, "tts nativeGetResult error:" + retErrCode[0]);
                    dynamicTtsBuffer.setEnd(true);
                    TtsHandler.callBackError(TtsError.TTS_EVENT_PLAY_ERROR);
                    // 没有错误重试机制
                    break;
                }
                // A null or empty chunk means nothing is ready yet; the loop then polls again at
                // once without sleeping.
                if (ttsByteRet != null && ttsByteRet.length > 0) {
                    totalSize+=ttsByteRet.length;
                    SdkLogMgr.pro(TAG, "ttsBuffer.length:" + ttsByteRet.length + ",audioLen:" + retSize[0] + ",totalSize:" + totalSize);
                    dynamicTtsBuffer.addBuffer(ttsByteRet, ttsByteRet.length);
                    // 保存合成pcm
                    PcmUtils.savePcm(ttsFileName, ttsByteRet, ttsByteRet.length, TtsParams.isSaveTts());
                }
                // Status 2 ends the loop only after any chunk from the same call has been
                // buffered, so the last audio is not lost.
                if (retSyn[0] == 2) {
                    SdkLogMgr.d(TAG, "synthesisStatus 2");
                    dynamicTtsBuffer.setEnd(true);
                    break;
                }

            }
            SdkLogMgr.d(TAG, "tts thread stop");
        } catch (Exception e) {
            SdkLogMgr.d(TAG, "tts exception");
            TtsHandler.callBackError(TtsError.TTS_EVENT_PLAY_ERROR);
            e.printStackTrace();
        } finally {
            try {
                // A player that never got the end mark (a stop before it started, or an
                // exception) is stopped here.
                TtsPlayThread player = ttsPlayThread;
                if (player != null && !dynamicTtsBuffer.isEnd()) {
                    player.stopPlayTts();
                }
                PcmUtils.closePcm(ttsFileName, TtsParams.isSaveTts());
                // Runs on every exit, including a failed nativeStart or nativeTextPut, so each run
                // ends the session it opened on the shared handle.
                jniClient.nativeStop(onlineTtsHandle);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared last, so a stopPlayTts after the thread has ended skips join.
                isRun = false;
            }
        }
    }

    /**
     * 停止播放合成文本
     */
    public void stopPlayTts() {
        SdkLogMgr.d(TAG, "stopPlayTts:" + isRun);
        if (ttsPlayThread != null) {
            ttsPlayThread.stopPlayTts();
            ttsPlayThread = null;
        }
        // Clearing isRun makes the loop exit at its next check; join then waits for the finally
        // block, so the native stop completes before the caller goes on.
        if (isRun) {
            isRun = false;
            try {
                join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean startPlayTts() {
        // Audio output is opened on the caller's thread; on failure the thread is never started
        // and isRun stays false, so a later stopPlayTts does not join it.
        if (audioTrack.openAudioOut() == 0) {
            SdkLogMgr.d("startPlayTts openAudioOut success");
            isRun = true;
            TtsHandler.callBackEvent(TtsEvent.TTS_EVENT_PLAY_START);
            this.start();
            return true;
        } else {
            SdkLogMgr.e("startPlayTts openAudioOut fail");
            TtsHandler.callBackError(TtsError.TTS_ERROR_AUDIO_TRACK);
            return false;
        }
    }

    private void setOnlineTtsParams() {
        setOption(22, SdkConfig.getDeviceUdid());
        // Values go to the engine as strings, for example 1024 * 1024 is sent as "1048576".
        setOption(2000, String.valueOf(1024 * 1024));
        setOption(104, TtsParams.toOnlineEngineParam());
        setOption(204, SdkConfig.getAppSecret());
    }

    private void setOption(int option, String value) {
        // With a zero handle the options are skipped, and run goes on to nativeStart with that
        // handle.
        if (onlineTtsHandle != 0) {
            jniClient.nativeSetOption(onlineTtsHandle, option, value);
        }
    }
}
