/*
 * Builds the query string for the audio link request. The constructor fills identity fields from
 * SdkConfig, adds the caller's ids and takes a timestamp, and toParam serialises them as sorted
 * key=value pairs. That pair string is encrypted with DESede under the app secret, Base64 and URL
 * encoded, and appended as the signature together with the encryptMethod label.
 */
package com.altemex.audio;

import android.util.Base64;

import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.SdkLogMgr;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class AudioHttpParam implements Serializable {
    private static final String TAG = "AudioHttpParam";
    private String appKey; // 分配给客户端的appKey
    private String udid;// 设备的udid
    private String deviceType; // 设备类型
    private String dataType; // 数据来源类型
    private String dataSourceCode; // 数据来源code
    private String id;// 业务对应id
    private int resourceType; // 资源类型
    private long timestamp; // 时间戳
    private String encryptMethod; // 加密方式
    private String signature; // 签名

    public AudioHttpParam(String dataType, String dataSourceCode, String id, int resourceType) {
        this.deviceType = "android";
        this.appKey = SdkConfig.getAppKey();
        this.udid = SdkConfig.getDeviceUdid();
        this.dataType = dataType;
        this.dataSourceCode = dataSourceCode;
        this.id = id;
        this.resourceType = resourceType;
        // Stores seconds rather than milliseconds, and integer division truncates, so 12,345,999
        // ms becomes 12345. The value is fixed at construction, so every later toParam call reuses
        // it.
        this.timestamp = System.currentTimeMillis() / 1000;
        this.encryptMethod = "DES";
    }

    public String toParam() {
        // TreeMap keeps keys in alphabetical order, so the pairs always come out as appKey,
        // dataSourceCode, dataType, deviceType, id, resourceType, timestamp, udid. Values are
        // appended without URL encoding, and a null value is written as the text null.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appKey", appKey);
        params.put("udid", udid);
        params.put("deviceType", deviceType);
        params.put("dataType", dataType);
        params.put("dataSourceCode", dataSourceCode);
        params.put("id", id);
        params.put("resourceType", String.valueOf(resourceType));
        params.put("timestamp", String.valueOf(timestamp));

        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        // The isFirst flag keeps the separator off the first pair, giving
        // appKey=k&dataSourceCode=c rather than a leading '&'.
        for (String key : params.keySet()) {
            if (!isFirst) {
                sb.append("&");
            }
            isFirst = false;
            sb.append(key).append("=").append(params.get(key));
        }
        SdkLogMgr.d(TAG, "param:" + sb.toString());
        // Only the eight sorted pairs are encrypted, because encryptMethod and signature are
        // appended afterwards and fall outside that text. The signature field is overwritten on
        // each call.
        signature = encryptThreeDESECB(sb.toString(), SdkConfig.getAppSecret());

        sb.append("&encryptMethod=" + encryptMethod);
        sb.append("&signature=" + signature);
        return sb.toString();
    }

    /**
     * Returns null when src or key is null, and "" when any step throws, for example when the key
     * is under the 24 bytes DESedeKeySpec needs. toParam appends either outcome as the signature
     * text.
     */
    public static String encryptThreeDESECB(String src, String key) {
        try {

            if (src == null || key == null) {
                return null;
            }
            SdkLogMgr.d(TAG, "encryptThreeDESECB src:" + src);
            DESedeKeySpec dks = new DESedeKeySpec(key.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey securekey = keyFactory.generateSecret(dks);

            // A Cipher is used to encrypt/decrypt.
            // "DESede/ECB/PKCS5Padding" specifies the
            // transformation to be performed on an unit of data when it is
            // encrypted or decrypted.
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, securekey);

            byte[] b = cipher.doFinal(src.getBytes("UTF-8"));
            String result = Base64.encodeToString(b, Base64.NO_WRAP).replaceAll("\r", "").replaceAll("\n", "");
            SdkLogMgr.d(TAG, "encryptThreeDESECB result:" + result);
            // Base64 output can contain '+', '/' and '=', and URL encoding turns these into %2B,
            // %2F and %3D so they survive as a query value.
            result = URLEncoder.encode(result, "utf-8");
            SdkLogMgr.d(TAG, "encryptThreeDESECB result2:" + result);
            return result;

        } catch (Exception e) {
            return "";
        }
    }
}
