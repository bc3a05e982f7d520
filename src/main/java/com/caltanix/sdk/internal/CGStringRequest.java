package com.caltanix.sdk.internal;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** A string request that sends its params as the form body of a POST or PUT. */
public class CGStringRequest extends StringRequest {
    private final Map<String, String> params;

    public CGStringRequest(int method, String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
