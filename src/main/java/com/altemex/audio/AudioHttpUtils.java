/*
 * Sends the signed audio-link request as a GET by appending the parameter string to a base URL
 * that ends in '?'. Every request is tagged with TAG, so cancelAll cancels them together.
 */
package com.altemex.audio;

import com.altemex.http.HttpUtils;
import com.altemex.http.ResponseCallBack;

public class AudioHttpUtils {
    private static final String TAG = "AudioHttpUtils";
    private static final String URL = "https://audio-link.example/unios-data-uslink/rest/v1/link/get_data_link?";

    private AudioHttpUtils() {
    }

    /**
     * 请求获取资源地址
     * @param audioHttpParam 请求参数
     * @param callBackOnMainThread true在主线程，false在子线程
     * @param callBack 响应回调
     */
    public static void getAudioHttpUrl(AudioHttpParam audioHttpParam,boolean callBackOnMainThread ,ResponseCallBack<AudioResult> callBack){
        // toParam re-signs on every call, but the timestamp was fixed when the AudioHttpParam was
        // built.
        String url = URL + audioHttpParam.toParam();
        HttpUtils.get(TAG, url, null, callBackOnMainThread, callBack);
    }
    /**
     * 取消所有请求
     */
    public static void cancelAll(){
        HttpUtils.cancel(TAG);
    }
}
