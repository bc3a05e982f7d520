package com.caltanix.sdk.support.smarthelp.protocol.network;

import com.caltanix.sdk.protocol.impl.CGSWVJBResponseCallback;
import com.google.gson.JsonObject;

public class SmarthelpWebViewRequestBean {
    public String url;
    /** 0 GET, 1 POST, 2 PUT of a file */
    public int methodCode;
    public String fileType;
    public JsonObject params;
    public transient CGSWVJBResponseCallback callback;
}
