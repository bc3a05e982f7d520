package com.caltanix.sdk.support.smarthelp.protocol.network;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.caltanix.sdk.protocol.impl.CGSWVJBResponseCallback;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.webviewutil.CGSWebError;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** The help page's requests; each answers through bean.callback on the main thread. */
public class SmarthelpWebViewBridgeRequest {

    /** PUTs the file to the presigned bean.url with Content-Type bean.fileType. */
    public static void uploadFileS3(File file, SmarthelpWebViewRequestBean bean) {
        try {
            send(Request.Method.PUT, bean.url, Files.readAllBytes(file.toPath()), bean.fileType, bean);
        } catch (IOException e) {
            fail(bean.callback, String.valueOf(e));
        }
    }

    /** GET with the params as the query, or POST (methodCode 1) with them as a JSON body. */
    public static void request(SmarthelpWebViewRequestBean bean) {
        if (bean.methodCode == 1) {
            String body = bean.params == null ? "{}" : bean.params.toString();
            send(Request.Method.POST, bean.url, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8", bean);
            return;
        }
        Uri.Builder url = Uri.parse(bean.url).buildUpon();
        if (bean.params != null) {
            for (Map.Entry<String, JsonElement> param : bean.params.entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue().getAsString());
            }
        }
        send(Request.Method.GET, url.toString(), null, null, bean);
    }

    private static void send(int method, String url, byte[] body, String contentType, SmarthelpWebViewRequestBean bean) {
        NetworkUtils.add(new StringRequest(method, url, response -> bean.callback.success(parse(response)), error -> fail(bean.callback, String.valueOf(error))) {
            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public String getBodyContentType() {
                return contentType;
            }
        });
    }

    private static JsonElement parse(String response) {
        try {
            return JsonParser.parseString(response);
        } catch (RuntimeException e) {
            return new JsonPrimitive(response);
        }
    }

    /** Answers the page that its request failed, with desc. */
    public static void fail(CGSWVJBResponseCallback callback, String desc) {
        CGSWebError error = CGSWebError.CGSWBErrorNetWorkFailed;
        error.setDesc(desc);
        callback.fail(error.toJsonString());
    }
}
