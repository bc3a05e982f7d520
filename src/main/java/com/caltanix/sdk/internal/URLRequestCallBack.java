package com.caltanix.sdk.internal;

import com.caltanix.sdk.CGError;

import org.json.JSONObject;

public interface URLRequestCallBack {
    void onSuccess(JSONObject result);

    void onFail(CGError error);
}
