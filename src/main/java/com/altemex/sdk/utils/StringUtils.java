/*
 * Appends key and value pairs to a builder only when both are present, and formats the current
 * time as a string with no spaces or colons.
 */
package com.altemex.sdk.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
    private StringUtils() {
    }

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * 字符串拼接
     */
    public static StringBuilder append(StringBuilder stringBuilder, String key, String value) {
        if (stringBuilder != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            stringBuilder.append(key + value);
        }
        return stringBuilder;
    }

    public static StringBuilder append(StringBuilder stringBuilder, String key, Object value) {
        // Non-string values are appended through their toString. Only null is skipped, so an empty
        // string still adds the key.
        if (stringBuilder != null && !TextUtils.isEmpty(key) && value != null) {
            stringBuilder.append(key + value);
        }
        return stringBuilder;
    }

    /**
     * SimpleDateFormat keeps internal state while it formats, so the shared instance is used only
     * inside this synchronized method.
     */
    public static synchronized String getDateStr(){
        String str=dateFormat.format(new Date());
        return str;
    }

}
