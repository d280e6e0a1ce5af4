/*
 * Holds one application context in a static field that each setContext call replaces.
 */
package com.altemex.context;

import android.content.Context;

/**
 * Keeps the application context for the SDK.
 */
public class ContextUtils {
    private static Context context;

    private ContextUtils() {
    }

    public static void setContext(Context context) {
        ContextUtils.context = context;
    }
}
