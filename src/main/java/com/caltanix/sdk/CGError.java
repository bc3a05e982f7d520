package com.caltanix.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class CGError {
    public static final CGError CGFunctionExecuting = new CGError(1001, "The function is already executing");

    private final int code;
    private final String message;
    private String extra;

    public CGError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrCode() {
        return code;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("code", code).put("message", message).put("extra", extra).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
