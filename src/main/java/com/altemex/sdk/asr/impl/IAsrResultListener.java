package com.altemex.sdk.asr.impl;

/**
 * 云知声语音识别结果回调接口
 */
public interface IAsrResultListener {

    /**
     * 回调语音<b>已收到</b>或<b>已发送用户语音数据</b>事件
     *
     * @param event 事件类型
     */
    void onEvent(int event);

    /**
     * 回调语音识别<b>结果</b>事件
     *
     * @param type   结果类型
     * @param result JSON格式的识别结果
     */
    void onResult(int type, String result);

    /**
     * 回调语音识别<b>错误</b>事件
     *
     * @param error 错误类型
     */
    void onError(int error);
}
