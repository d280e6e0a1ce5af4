/*
 * Integer codes for speech service events: wake-up and recognition results, recorder start and
 * stop, switches between wake-up, recognition and idle states, local and server VAD notices,
 * volume updates, offline results and the end of a recorded file. The codes run consecutively from
 * 0xc81 to 0xc8e, so every one is distinct.
 */
package com.altemex.sdk.asr;

/**
 *  Asr Service Event
 */
public final class AsrEvent {
    /**
     * Private, so the class only holds constants.
     */
    private AsrEvent() {
    }

    /**
     * 唤醒结果事件
     */
    public static final int ASR_EVENT_WAKEUP_RESULT = 0xc81;
    /**
     * Code for a recognition result, one above the wake-up result code.
     */
    public static final int ASR_EVENT_ASR_RESULT = 0xc82;
    /**
     * 录音机开启事件
     */
    public static final int ASR_EVENT_RECORD_START = 0xc83;
    /**
     * 录音机关闭事件
     */
    public static final int ASR_EVENT_RECORD_STOP = 0xc84;
    /**
     * 服务端VAD结束事件
     */
    public static final int ASR_EVENT_SERVER_VAD_STOP = 0xc85;
    /**
     * 切换为唤醒状态通知事件
     */
    public static final int ASR_EVENT_ENTER_WAKE_UP = 0xc86;
    /**
     * 切换为识别状态通知事件
     */
    public static final int ASR_EVENT_ENTER_ASR = 0xc87;
    /**
     * 切换为待机状态通知事件
     */
    public static final int ASR_EVENT_ENTER_IDLE = 0xc88;
    /**
     * 本地VAD人声开始事件
     */
    public static final int ASR_EVENT_VAD_SPEECH_START = 0xc89;
    /**
     * 本地VAD人声结束事件
     */
    public static final int ASR_EVENT_VAD_SPEECH_END = 0xc8a;
    /**
     * 本地VAD前端时间过长事件
     */
    public static final int ASR_EVENT_VAD_FRONT_TIME_OUT = 0xc8b;
    /**
     * 音量信息Listener事件
     */
    public static final int ASR_EVENT_SPEECH_VOLUME = 0xc8c;
    /**
     * 离线语音识别结果
     */
    public static final int ASR_EVENT_OFFLINE_RESULT = 0xc8d;
    /**
     * 录音文件结束
     */
    public static final int ASR_EVENT_RECORD_FILE_OVER = 0xc8e;
}
