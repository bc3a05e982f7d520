package com.caltanix.sdk.utils.LogUtils.bean;

import com.caltanix.sdk.utils.LogUtils.CGLog;

public class CGNormalReportLog {
    public static final String ADVERTISING_MODULE = "advertising";
    public static final String SOCIAL_MODULE = "social";
    public static final String WECHAT_MODULE = "wechat";
    public static final String SMARTHELP_MODULE = "smarthelp";

    public final String tag;
    public final String module;
    public String subModule;
    public String className;
    public String methodName;
    public CGLog.LogLevel logLevel = CGLog.LogLevel.d;
    public CGLog.LogType logType;
    public Integer errorCode;
    public String thirdSdkErrorCode;
    public String logs;

    private CGNormalReportLog(String tag, String module) {
        this.tag = tag;
        this.module = module;
    }

    public static class Builder {
        private final CGNormalReportLog log;

        public Builder(String tag, String module) {
            log = new CGNormalReportLog(tag, module);
        }

        public Builder subModule(String subModule) {
            log.subModule = subModule;
            return this;
        }

        public Builder className(String className) {
            log.className = className;
            return this;
        }

        public Builder methodName(String methodName) {
            log.methodName = methodName;
            return this;
        }

        public Builder logLevel(CGLog.LogLevel logLevel) {
            log.logLevel = logLevel;
            return this;
        }

        public Builder logType(CGLog.LogType logType) {
            log.logType = logType;
            return this;
        }

        public Builder errorCode(int errorCode) {
            log.errorCode = errorCode;
            return this;
        }

        public Builder thirdSdkErrorCode(String thirdSdkErrorCode) {
            log.thirdSdkErrorCode = thirdSdkErrorCode;
            return this;
        }

        public Builder logs(String logs) {
            log.logs = logs;
            return this;
        }

        public CGNormalReportLog build() {
            return log;
        }
    }
}
