package com.caltanix.sdk.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.caltanix.sdk.ContextConstantUtils;

public class NetworkUtils {
    private static RequestQueue queue;

    public static synchronized <T> Request<T> add(Request<T> request) {
        if (queue == null) {
            queue = Volley.newRequestQueue(ContextConstantUtils.getActiveContext().getApplicationContext());
        }
        return queue.add(request);
    }
}
