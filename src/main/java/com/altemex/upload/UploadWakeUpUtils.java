/*
 * Uploads a copy of a wake-up audio buffer by HTTP POST, sending the wake word, score, engine
 * version and model id as headers. A SHA-1 signature, written in uppercase hex, covers the app
 * key, device id, word, format, app secret and score. Success is ignored, and errors are only
 * logged or printed.
 */
package com.altemex.upload;

import com.altemex.http.HttpUtils;
import com.altemex.http.ResponseCallBack;
import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.SdkLogMgr;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;

public class UploadWakeUpUtils {
    private static final String TAG = "UploadWakeUpUtils";
    private static final String URL = "https://upload.example:8080/uc/m/v2/upload";

    private UploadWakeUpUtils() {

    }

    public static void uploadWakeUpWordCache(final byte[] buf, final String wakeUpWord, double score, String engineVersion) {
        if (buf == null) {
            return;
        }
        SdkLogMgr.d(TAG, "uploadWakeUpWordCache:" + buf.length + ",engineVersion:" +
                engineVersion);
        // The buffer is copied so the bytes sent do not follow later changes to the caller's
        // array.
        final byte[] data = new byte[buf.length];
        System.arraycopy(buf, 0, data, 0, buf.length);
        try {
            String ac="pcm";
            HashMap<String, String> headMap = new HashMap<String, String>();
            headMap.put("K", SdkConfig.getAppKey());
            headMap.put("UI", SdkConfig.getDeviceUdid());
            // The header carries the URL-encoded word, while the signature below is built from the
            // raw, unencoded word.
            headMap.put("WakeupWord", URLEncoder.encode(wakeUpWord, "utf-8"));
            //数据格式:pcm
            headMap.put("AC", ac);
            headMap.put("Score", String.valueOf(score));
            //版本信息
            headMap.put("EngineVersion", engineVersion);
            headMap.put("Modelid", String.valueOf(AsrOfflineParams.getWakeUpModel()));
            // Changing the field order or formatting changes the signature. The score is turned
            // into text the same way as in the Score header, so 0.5 becomes "0.5" in both places.
            String sign = SdkConfig.getAppKey() + SdkConfig.getDeviceUdid() + wakeUpWord + ac
                    + SdkConfig.getAppSecret() + score;
            sign = getSHA1Digest(sign);
            SdkLogMgr.d(TAG, "sign after:" + sign);
            SdkLogMgr.d(TAG, "EngineVersion:" + engineVersion);
            headMap.put("Signature", sign);
            ResponseCallBack<UploadWakeUpWordResponse> response = new ResponseCallBack<UploadWakeUpWordResponse>() {

                @Override
                public void onResponse(UploadWakeUpWordResponse response) {

                }

                @Override
                public void onError(String errorStr) {
                    SdkLogMgr.d(TAG, "onError:" + errorStr);
                }
            };
            HttpUtils.post(TAG, URL, headMap, HttpUtils.MEDIA_TYPE_STREAM, data, false, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * If hashing fails, the exception is swallowed and null is returned, so the Signature header
     * is then set to null.
     */
    public static String getSHA1Digest(String text) {
        String digest = null;
        String algorithm = "SHA-1";
        try {
            byte[] btArray = text.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] result = md.digest(btArray);
            digest = byte2hex(result);
        } catch (Exception e) {
        }
        return digest;
    }

    private static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255, and single digits get a leading
            // zero so each byte becomes two characters. For example, 10 becomes "0A", giving 40
            // characters for SHA-1's 20 bytes.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sign.append("0");
            }
            sign.append(hex.toUpperCase());
        }
        return sign.toString();
    }
}
