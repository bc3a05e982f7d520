package com.caltanix.sdk.bean.base;

import com.google.gson.JsonElement;

/** What the bridge answers the page: success "1" with a result, or "0" with an error. */
public class BaseResponse {
    public String success;
    public Object error;
    public JsonElement result;
}
