package com.caltanix.sdk.protocol.impl;

import com.google.gson.JsonElement;

public interface CGSWVJBResponseCallback {
    void success(JsonElement responseData);

    void fail(String errorJsonString);
}
