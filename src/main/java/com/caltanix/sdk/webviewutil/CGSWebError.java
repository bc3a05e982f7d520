/*
 * An error value that Gson turns into {code, desc} for the page, with two shared instances for
 * network and upload failures.
 */
package com.caltanix.sdk.webviewutil;

import com.google.gson.Gson;

/** An error answered to the page: {code, desc}. */
public class CGSWebError {
    public static final CGSWebError CGSWBErrorNetWorkFailed = new CGSWebError(1001, "network request failed");
    public static final CGSWebError CGSWBErrorUploadFileFailed = new CGSWebError(1002, "file upload failed");

    private final int code;
    private String desc;

    public CGSWebError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * The two constants are shared, so calling setDesc on one of them changes the text that every
     * later user sends.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
