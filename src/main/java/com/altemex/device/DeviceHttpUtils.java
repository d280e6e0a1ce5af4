/*
 * Requests a device token from the activation service and stores it for the online engine. The
 * request body carries the app key, the device udid, the memo and a SHA-1 signature. The answer
 * arrives on the HTTP thread, where a non-empty token is written into AsrOnlineParams.
 */
package com.altemex.device;

import android.text.TextUtils;

import com.altemex.http.HttpUtils;
import com.altemex.http.ResponseCallBack;
import com.altemex.sdk.asr.param.AsrOnlineParams;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.SdkLogMgr;
import com.altemex.upload.UploadWakeUpUtils;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Device activation: the token of the answer is kept in AsrOnlineParams for the online engine.
 */
public class DeviceHttpUtils {
    private static final String TAG = "DeviceHttpUtils";
    /**
     * Each getDeviceToken reads this into both the body and the signature, so setMemo must be
     * called first to take effect.
     */
    private static String memo = "";

    private DeviceHttpUtils() {
    }

    public static void setMemo(String memo) {
        DeviceHttpUtils.memo = memo;
    }

    /**
     * Activates the device asynchronously when activation is asked for and no token is held yet.
     */
    public static void getDeviceToken() {
        // Returns without a request unless activation is needed or forced. It also returns when a
        // token is already held, so once an answer has stored its token, later calls send nothing.
        if (!(AsrParams.isNeedDeviceActive() || SdkConfig.FORCE_ACTIVATE)
                || !TextUtils.isEmpty(AsrOnlineParams.getDeviceToken())) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("appKey", SdkConfig.getAppKey());
            body.put("udid", SdkConfig.getDeviceUdid());
            body.put("memo", memo);
            // The signature is the SHA-1 of appKey, udid, memo and secret concatenated in that
            // order; the secret itself is never placed in the body.
            body.put("signature", UploadWakeUpUtils.getSHA1Digest(SdkConfig.getAppKey()
                    + SdkConfig.getDeviceUdid() + memo + SdkConfig.getAppSecret()));
            HttpUtils.post(TAG, AsrParams.getDeviceUrl(), null, HttpUtils.MEDIA_TYPE_TEXT,
                    body.toString().getBytes(StandardCharsets.UTF_8), false,
                    new ResponseCallBack<ActivateResponse>() {
                        @Override
                        public void onResponse(ActivateResponse result) {
                            // A missing answer or an empty token leaves the held token unchanged,
                            // so a later call tries again.
                            if (result != null && !TextUtils.isEmpty(result.token)) {
                                AsrOnlineParams.setDeviceToken(result.token);
                            }
                        }

                        @Override
                        public void onError(String errorInfo) {
                            SdkLogMgr.e(TAG, "activate fail:" + errorInfo);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class ActivateResponse implements Serializable {
        /**
         * Gson fills this from the token key through reflection, even though it has no setter.
         */
        private String token;
    }
}
