package com.caltanix.sdk.protocol.impl;

import com.google.gson.JsonObject;

/** Gives the page the app's information. */
public interface CGSWebViewBridgeApplicationProtocol {
    JsonObject getAppInfoWithResponseCallback();
}
