package com.caltanix.sdk.support.smarthelp.protocol;

import com.caltanix.sdk.protocol.impl.CGSWVJBResponseCallback;
import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeNetworkProtocol;
import com.caltanix.sdk.support.smarthelp.protocol.network.SmarthelpWebViewBridgeRequest;
import com.caltanix.sdk.support.smarthelp.protocol.network.SmarthelpWebViewRequestBean;
import com.google.gson.Gson;

/** Makes the help page's own requests: data is {url, methodCode, params}. */
public class SmarthelpWebViewBridgeNetworkProtocolImpl implements CGSWebViewBridgeNetworkProtocol {

    @Override
    public void sendRequest(String data, CGSWVJBResponseCallback callback) {
        SmarthelpWebViewRequestBean bean;
        try {
            bean = new Gson().fromJson(data, SmarthelpWebViewRequestBean.class);
        } catch (RuntimeException e) {
            SmarthelpWebViewBridgeRequest.fail(callback, "bad request: " + e.getMessage());
            return;
        }
        bean.callback = callback;
        SmarthelpWebViewBridgeRequest.request(bean);
    }
}
