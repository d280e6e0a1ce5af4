/*
 * Runs one online recognition session on its own thread. startAsr attaches a byte buffer to the
 * record thread and starts run. run configures and starts the native client, then feeds audio
 * chunks to recognize and drains results through handleResult. In one-shot mode, audio cached on
 * OfflineAsrThread's byte stack is fed before live audio. stopAsr sets isStop so the loop stops
 * the client and collects final results, while cancelAsr clears isRun so the loop and any result
 * polling simply exit. The finally block of run stops and cancels the native session if it
 * started, detaches the buffer and closes the saved PCM file.
 */
package com.altemex.sdk.asr.online;

import android.text.TextUtils;

import cn.gardario.asr.JniUscClient;

import com.altemex.sdk.asr.AsrEvent;
import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.asr.handler.AsrHandler;
import com.altemex.sdk.asr.offline.OfflineAsrThread;
import com.altemex.sdk.asr.param.AsrOnlineEngineParams;
import com.altemex.sdk.asr.param.AsrOnlineNluParams;
import com.altemex.sdk.asr.param.AsrOnlineParams;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.asr.record.AltemexRecordThread;
import com.altemex.sdk.asr.value.AsrOnlineConst;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.PcmUtils;
import com.altemex.sdk.utils.SdkLogMgr;
import com.altemex.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlineAsrThread extends Thread {
    private byte[] audioBuffer;
    private long handle;
    private AltemexRecordThread altemexRecordThread;
    private JniUscClient juc = null;
    private volatile boolean isRun = false;
    private volatile boolean isStop = false;
    private boolean getData = false;
    private int size = 0;
    private byte[] tempBuffer = null;
    private boolean oneShot = false;
    private List<OnlineAsrResult> onlineAsrResultList = new ArrayList<>();
    private String officialText;
    private String tempText;
    private String onlineAsrName;

    /**
     * The handle belongs to the engine and is only borrowed here. Each chunk passed to recognize
     * is at most AsrParams' buffer size.
     */
    public OnlineAsrThread(JniUscClient jniUscClient, long handle, boolean oneShot) {
        this.juc = jniUscClient;
        this.handle = handle;
        this.oneShot = oneShot;
        setPriority(Thread.MAX_PRIORITY);
        int asrBufferSize = AsrParams.getAsrBufferSize();
        this.audioBuffer = new byte[asrBufferSize];
    }

    /**
     * Clearing isRun ends both the run loop and any handleResult polling. The method waits up to 3
     * seconds and then reports record stop, whether or not the thread has finished. It does
     * nothing if the session is not running.
     */
    public void cancelAsr() {
        if (this.isRun) {
            this.isRun = false;
            SdkLogMgr.d("online cancelAsr");
            try {
                join(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SdkLogMgr.d("online cancelAsr join end");
            AsrHandler.callBackEvent(AsrEvent.ASR_EVENT_RECORD_STOP);
        }
    }

    /**
     * Unlike cancelAsr, this leaves isRun true, so run reaches its stop branch and still delivers
     * the final results.
     */
    public void stopAsr() {
        if (this.isRun) {
            this.isStop = true;
            SdkLogMgr.d("online stopAsr");
            try {
                join(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SdkLogMgr.d("online stopAsr join end");
            AsrHandler.callBackEvent(AsrEvent.ASR_EVENT_RECORD_STOP);
        }
    }

    /**
     * Options must be set on the handle before juc.start in run. The UDID and device token are
     * only sent when non-empty, and the token is wrapped in JSON by createTokenJson.
     */
    private void setParams(boolean oneShot) {
        AsrOnlineEngineParams.setOneshot(oneShot);
        setOptionInt(AsrOnlineConst.RECOGNIZE_SCENE, AsrOnlineParams.getRecognizeScene());
        setOptionString(AsrOnlineConst.ASR_OPT_SERVICE_KEY, SdkConfig.getAppKey());
        setOptionString(AsrOnlineConst.ASR_OPT_USER_ID, SdkConfig.getDeviceUdid());
        String engineParam = AsrOnlineEngineParams.toParamString();
        SdkLogMgr.d("engineParam:" + engineParam);
        setOptionString(AsrOnlineConst.ASR_ENGINE_PARAMETER, engineParam);
        String nluParam = AsrOnlineNluParams.toParamString();
        SdkLogMgr.d("nluParam:" + nluParam);
        setOptionString(AsrOnlineConst.ASR_TR_SEND_PARAMS, nluParam);
        setOptionInt(AsrOnlineConst.ASR_OPT_OPUS_COMPRESS_RATIO, AsrOnlineEngineParams.getOpusCompressRatio());
        if (!TextUtils.isEmpty(SdkConfig.getDeviceUdid())) {
            setOptionString(AsrOnlineConst.ASR_OPT_UDID, SdkConfig.getDeviceUdid());
        }
        if (!TextUtils.isEmpty(AsrOnlineParams.getDeviceToken())) {
            setOptionString(AsrOnlineConst.ASR_OPT_DEVICE_TOKEN, createTokenJson(AsrOnlineParams.getDeviceToken()));
        }
    }

    private void setOptionInt(int key, int value) {
        JniUscClient jniUscClient = this.juc;
        if (jniUscClient == null || this.handle == 0) {
            return;
        }
        jniUscClient.setOptionInt(this.handle, key, value);
    }

    private void setOptionString(int key, String value) {
        JniUscClient jniUscClient = this.juc;
        if (jniUscClient == null || this.handle == 0) {
            return;
        }
        jniUscClient.setOptionString(this.handle, key, value);
    }

    /**
     * Returns "" when there is no client or handle.
     */
    private String getOptionValue(int key) {
        JniUscClient jniUscClient = this.juc;
        return (jniUscClient == null || this.handle == 0) ? "" : jniUscClient.getOptionValue(this.handle, key);
    }

    /**
     * Polls the client until it reports ASR_FEED_BUFFER_STATUS_NO or isRun is cleared. In raw mode
     * each result string is forwarded unchanged. Otherwise formal text is appended to officialText
     * and partial text is shown after it, so callers always see cumulative text. For example, with
     * officialText "hello", a partial " wor" is sent as "hello wor", and a later formal " world"
     * makes officialText "hello world" and clears tempText.
     */
    private void handleResult(boolean isLast) {
        SdkLogMgr.pro("handleResult:" + isLast);
        this.onlineAsrResultList.clear();
        while (this.isRun) {
            String feedBufferStatus = this.juc.getOptionValue(this.handle, AsrOnlineConst.ASR_FEED_BUFFER_STATUS);
            if (isLast) {
                SdkLogMgr.d("last feedBufferStatus:" + feedBufferStatus);
            }
            if (AsrOnlineConst.ASR_FEED_BUFFER_STATUS_NO.equals(feedBufferStatus)) {
                break;
            }
            try {
                String asrResult = getOptionValue(AsrOnlineConst.ASR_FEED_BUFFER_RESULT);
                SdkLogMgr.d("feedBufferStatus:" + feedBufferStatus + ",asrResult:" + asrResult);
                if (AsrParams.isReturnOriginResult()) {
                    AsrHandler.callBackResult(AsrEvent.ASR_EVENT_ASR_RESULT, asrResult);
                } else {
                    JSONObject jsonObject = new JSONObject(asrResult);
                    if (asrResult.contains(AsrOnlineConst.NLU)) {
                        // NLU results show the NLU text and leave officialText untouched.
                        jsonObject.put(AsrOnlineConst.ASR_RECONGIZE, jsonObject.getString(AsrOnlineConst.NLU_TEXT));
                    } else {
                        if (AsrOnlineConst.ASR_FEED_BUFFER_STATUS_FORMAL.equals(feedBufferStatus)) {
                            String formalText = this.officialText + jsonObject.getString(AsrOnlineConst.ASR_RECONGIZE);
                            this.officialText = formalText;
                            this.tempText = "";
                            jsonObject.put(AsrOnlineConst.ASR_RECONGIZE, formalText);
                        } else {
                            String partialText = jsonObject.getString(AsrOnlineConst.ASR_RECONGIZE);
                            if (partialText == null) {
                                partialText = "";
                            }
                            this.tempText = partialText;
                            jsonObject.put(AsrOnlineConst.ASR_RECONGIZE, this.officialText + this.tempText);
                        }
                    }
                    if (!AsrParams.isAsrResultWithType()) {
                        AsrHandler.callBackResult(AsrEvent.ASR_EVENT_ASR_RESULT, jsonObject.toString());
                    } else {
                        // In typed mode, results are held until polling ends so the last flag can
                        // be set on the final one.
                        this.onlineAsrResultList.add(new OnlineAsrResult(feedBufferStatus, jsonObject));
                    }
                }
            } catch (Exception ignored) {
                // results that cannot be parsed are skipped
            }
        }
        if (AsrParams.isReturnOriginResult()) {
            return;
        }
        // When no result was collected and this is the final pass, ERROR_2040 is sent as the
        // result.
        if (this.onlineAsrResultList.size() <= 0) {
            if (isLast) {
                AsrHandler.callBackResult(AsrEvent.ASR_EVENT_ASR_RESULT, AsrOnlineConst.ERROR_2040);
            }
        } else {
            int i = 0;
            while (i < this.onlineAsrResultList.size()) {
                OnlineAsrResult onlineAsrResult = this.onlineAsrResultList.get(i);
                try {
                    JSONObject result = onlineAsrResult.getResult();
                    result.put(AsrOnlineConst.ASR_RESULT_TYPE, onlineAsrResult.getType());
                    // Only the final element of the final pass is marked last, and only if it is
                    // formal. For [partial, formal] the second gets true; for [formal, partial]
                    // neither does.
                    result.put(AsrOnlineConst.ASR_RESULT_LAST, isLast && i == this.onlineAsrResultList.size() - 1 && AsrOnlineConst.ASR_FEED_BUFFER_STATUS_FORMAL.equals(onlineAsrResult.getType()));
                    AsrHandler.callBackResult(AsrEvent.ASR_EVENT_ASR_RESULT, result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
    }

    /**
     * The buffer is cleared and attached before the thread starts, so only audio recorded from now
     * on is fed. Thread.start may only be called once, so each instance serves exactly one
     * session.
     */
    public boolean startAsr(AltemexRecordThread altemexRecordThread) {
        SdkLogMgr.d("online startAsr");
        this.altemexRecordThread = altemexRecordThread;
        // dynamicByteBuffer is declared last, but field initializers run before any constructor
        // body, so it already exists here.
        this.dynamicByteBuffer.clear();
        this.altemexRecordThread.addRecordBuffer(this.dynamicByteBuffer);
        this.isRun = true;
        this.isStop = false;
        start();
        AsrHandler.callBackEvent(AsrEvent.ASR_EVENT_RECORD_START);
        return true;
    }

    /**
     * Returns "" if the JSON cannot be built.
     */
    private static String createTokenJson(String token) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceToken", token);
            jsonObject.put("activateVersion", "v3.1");
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void run() {
        super.run();
        // Stays -1 unless juc.start runs; the finally block stops and cancels only when it is 0.
        int startRet = -1;
        // Cleared after the stop branch has already called juc.stop, so the finally block does not
        // stop a second time.
        boolean needStop = true;
        try {
            SdkLogMgr.d("tr address:" + AsrOnlineParams.getTrAddress() + ":" + AsrOnlineParams.getTrPort());
            SdkLogMgr.d("createNative:" + this.handle);
            if (this.handle == 0) {
                // The finally block still runs on this return and detaches the buffer.
                return;
            }
            setParams(this.oneShot);
            this.officialText = "";
            this.tempText = "";
            startRet = this.juc.start(this.handle);
            // The value read with key 21 is logged as the session id and names the saved PCM file.
            String sessionId = getOptionValue(21);
            SdkLogMgr.d("sessionId:" + sessionId + ",startRet:" + startRet);
            this.onlineAsrName = StringUtils.getDateStr() + "-" + sessionId + ".pcm";
            while (this.isRun) {
                this.getData = false;
                // in one-shot mode the audio cached around the wake-up word is fed first
                if (this.oneShot) {
                    SdkLogMgr.d("wakeUpCache:" + OfflineAsrThread.getDynamicByteStack().getSize());
                    this.tempBuffer = this.audioBuffer;
                    // Reads up to one buffer of bytes from the cache. Once it returns 0, oneShot
                    // is cleared so later passes read only live audio.
                    this.size = OfflineAsrThread.getDynamicByteStack().getBuffer(this.tempBuffer, this.tempBuffer.length);
                    if (this.size > 0) {
                        this.getData = true;
                    } else {
                        this.oneShot = false;
                    }
                }
                if (!this.getData) {
                    this.tempBuffer = this.audioBuffer;
                    this.getData = this.dynamicByteBuffer.getBuffer(this.tempBuffer, this.tempBuffer.length);
                    if (this.getData) {
                        // A successful read is treated as a full buffer.
                        this.size = this.tempBuffer.length;
                    }
                }
                if (this.getData) {
                    int recognizeCode = this.juc.recognize(this.handle, this.tempBuffer, this.size);
                    PcmUtils.savePcm(this.onlineAsrName, this.tempBuffer, this.size, AsrParams.isSaveRecord());
                    SdkLogMgr.pro("recognizeCode:" + recognizeCode);
                    // Positive codes mean the chunk was accepted: a server VAD stop is reported as
                    // an event, intermediate results are drained, and the loop reads again at
                    // once. Any other code is reported as an error and ends the loop, leaving
                    // cleanup to finally.
                    if (recognizeCode > 0) {
                        if (recognizeCode == AsrOnlineConst.ASR_CLIENT_SERVER_VAD_STOP) {
                            SdkLogMgr.d("send server vad stop");
                            AsrHandler.callBackEvent(AsrEvent.ASR_EVENT_SERVER_VAD_STOP);
                        }
                        handleResult(false);
                        continue;
                    }
                    SdkLogMgr.e("recognizeCode:" + recognizeCode);
                    AsrHandler.callBackError(recognizeCode);
                    break;
                }
                // This is only reached in a pass where no audio was fed, so already buffered audio
                // is sent before the session stops.
                if (this.isStop) {
                    SdkLogMgr.e("juc.stop start:" + startRet);
                    if (startRet == 0) {
                        this.juc.stop(this.handle);
                        needStop = false;
                    }
                    SdkLogMgr.e("juc.stop end:" + startRet);
                    // Final results are collected after juc.stop, with isLast set.
                    handleResult(true);
                    break;
                }
                try {
                    // Sleeps 10 ms when no audio was available, instead of polling without pause.
                    Thread.sleep(10L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                SdkLogMgr.d("juc.cancel start:" + startRet + ",needStop:" + needStop);
                // Stop and cancel are sent only for a session that started successfully. The
                // buffer is detached and the PCM file closed in every case.
                if (startRet == 0) {
                    if (needStop) {
                        this.juc.stop(this.handle);
                        SdkLogMgr.d("juc.stop end2");
                    }
                    this.juc.cancel(this.handle);
                    SdkLogMgr.d("juc.cancel end");
                }
                this.isRun = false;
                this.altemexRecordThread.removeRecordBuffer(this.dynamicByteBuffer);
                PcmUtils.closePcm(this.onlineAsrName, AsrParams.isSaveRecord());
                SdkLogMgr.d("juc.cancel end2");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives recorded audio from the record thread between startAsr and the end of run, created
     * with a capacity argument of 320000.
     */
    private DynamicByteBuffer dynamicByteBuffer = new DynamicByteBuffer(320000, false);
}
