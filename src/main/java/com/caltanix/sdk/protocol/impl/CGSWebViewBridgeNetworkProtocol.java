package com.caltanix.sdk.protocol.impl;

/** Makes the page's own requests for it. */
public interface CGSWebViewBridgeNetworkProtocol {
    void sendRequest(String data, CGSWVJBResponseCallback callback);
}
