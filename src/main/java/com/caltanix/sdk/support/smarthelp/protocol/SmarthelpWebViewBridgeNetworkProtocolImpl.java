package com.caltanix.sdk.support.smarthelp.protocol;

import com.caltanix.sdk.protocol.impl.CGSWVJBResponseCallback;
import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeNetworkProtocol;
import com.caltanix.sdk.support.smarthelp.protocol.network.SmarthelpWebViewBridgeRequest;
import com.caltanix.sdk.support.smarthelp.protocol.network.SmarthelpWebViewRequestBean;
import com.caltanix.sdk.webviewutil.CGSWebError;
import com.google.gson.Gson;

/** Makes the help page's own requests: data is {url, methodCode, params}. */
public class SmarthelpWebViewBridgeNetworkProtocolImpl implements CGSWebViewBridgeNetworkProtocol {

    @Override
    public void sendRequest(String data, CGSWVJBResponseCallback callback) {
        SmarthelpWebViewRequestBean bean;
        try {
            bean = new Gson().fromJson(data, SmarthelpWebViewRequestBean.class);
        } catch (RuntimeException e) {
            CGSWebError error = CGSWebError.CGSWBErrorNetWorkFailed;
            error.setDesc("bad request: " + e.getMessage());
            callback.fail(error.toJsonString());
            return;
        }
        bean.callback = callback;
        SmarthelpWebViewBridgeRequest.request(bean);
    }
}
