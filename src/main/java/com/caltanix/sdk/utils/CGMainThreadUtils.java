package com.caltanix.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public class CGMainThreadUtils {

    public static void runOnUiThreadWithDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
