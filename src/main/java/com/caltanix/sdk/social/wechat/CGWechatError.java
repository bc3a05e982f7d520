package com.caltanix.sdk.social.wechat;

import com.caltanix.sdk.CGError;

public class CGWechatError {

    public static CGError WechatNotInstall() {
        return new CGError(4001, "WeChat is not installed");
    }

    public static CGError WechatUserCancel() {
        return new CGError(4002, "The user cancelled WeChat authorization");
    }

    public static CGError WechatClientIssue() {
        return new CGError(4003, "WeChat denied or does not support the request");
    }

    public static CGError WechatAuthorizeFailed() {
        return new CGError(4004, "WeChat authorization failed");
    }

    public static CGError WechatGetUserDataFailed() {
        return new CGError(4005, "Getting the WeChat user data failed");
    }
}
