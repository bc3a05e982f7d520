package com.caltanix.sdk.utils;

import android.util.Log;

import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

public class LogUtil {

    public static void terminal(CGNormalReportLog log) {
        StringBuilder msg = new StringBuilder("[").append(log.module);
        if (log.subModule != null) msg.append('/').append(log.subModule);
        msg.append("] ");
        if (log.className != null) msg.append(log.className).append(' ');
        if (log.methodName != null) msg.append(log.methodName).append(' ');
        if (log.errorCode != null) msg.append("code=").append(log.errorCode).append(' ');
        if (log.thirdSdkErrorCode != null) msg.append("sdkCode=").append(log.thirdSdkErrorCode).append(' ');
        msg.append(log.logs);
        Log.println(log.logLevel == CGLog.LogLevel.e ? Log.ERROR : Log.DEBUG, log.tag, msg.toString());
    }
}
