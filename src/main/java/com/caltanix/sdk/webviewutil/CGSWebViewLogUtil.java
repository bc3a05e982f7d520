/*
 * One static flag, off by default, gates every log call from every CGSWebView; setIsDebug switches
 * it for the whole process.
 */
package com.caltanix.sdk.webviewutil;

import android.util.Log;

/** Logs the bridge's traffic, only while debugging. */
public class CGSWebViewLogUtil {
    private static boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void log(String message) {
        if (isDebug) {
            Log.d("CGSWebView", message);
        }
    }
}
