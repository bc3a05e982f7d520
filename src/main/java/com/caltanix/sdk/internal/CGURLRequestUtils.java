package com.caltanix.sdk.internal;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.NetworkUtils;

import java.util.Map;

import org.json.JSONObject;

public class CGURLRequestUtils {
    private static final int NETWORK_ERROR = 2001;

    /** POSTs params as a JSON object; answers the JSON reply on the main thread. */
    public static void CGJsonRequest(String url, Map<String, String> params, final URLRequestCallBack callBack) {
        NetworkUtils.add(new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                callBack::onSuccess,
                error -> callBack.onFail(new CGError(NETWORK_ERROR, "request failed: " + error))));
    }
}
