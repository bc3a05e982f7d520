package com.caltanix.sdk.utils.LogUtils;

public class CGLog {
    public enum LogLevel {d, e}

    public enum LogType {rum}
}
