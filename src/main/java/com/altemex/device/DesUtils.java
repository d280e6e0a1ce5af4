/*
 * Encrypts text with DES under a key taken from the app secret and returns the ciphertext as
 * unwrapped Base64.
 */
package com.altemex.device;

import android.util.Base64;

import com.altemex.sdk.config.SdkConfig;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption keyed by the app secret, Base64 output.
 */
public class DesUtils {
    private DesUtils() {
    }

    /**
     * Returns null when the text cannot be encrypted, e.g. with an app secret shorter than 8 bytes.
     */
    public static String encode(String text) {
        try {
            // DESKeySpec uses only the first 8 bytes of the UTF-8 secret, so secrets that share
            // those bytes give the same key.
            DESKeySpec keySpec = new DESKeySpec(SdkConfig.getAppSecret().getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            // PKCS5 padding grows the ciphertext to the next multiple of 8 bytes: 5 bytes of text
            // become 8, and 8 bytes become 16.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
