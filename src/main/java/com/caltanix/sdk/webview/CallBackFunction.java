/*
 * Carries a handler's answer string back; CGSWebView forwards it to the page only when the message
 * had a callbackId.
 */
package com.caltanix.sdk.webview;

/** Answers the page's message. */
public interface CallBackFunction {
    void onCallBack(String data);
}
