/*
 * Dispatches the hosted page's bridge messages to handlers registered by name. The constructor
 * installs three of them: getAppInfo and request delegate to protocol objects set later, and
 * chooseFile opens the system file picker. Every handler answers through answer, which wraps the
 * result in a BaseResponse. The owner must supply the activity and the protocols, and must forward
 * activity results here, before the page uses those handlers.
 */
package com.caltanix.sdk.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltanix.sdk.bean.base.BaseResponse;
import com.caltanix.sdk.protocol.impl.CGSWVJBResponseCallback;
import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeApplicationProtocol;
import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeNetworkProtocol;
import com.caltanix.sdk.utils.CGMainThreadUtils;
import com.caltanix.sdk.webviewutil.CGSWebError;
import com.caltanix.sdk.webviewutil.CGSWebJsonUtils;
import com.caltanix.sdk.webviewutil.CGSWebViewLogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A WebView whose page talks to the app: the page calls CGSWebViewBridge.postMessage with
 * {handlerName, data, callbackId}; the named handler runs on the UI thread and its answer goes back
 * to window.CGSWebViewBridgeCallback(callbackId, answer).
 */
public class CGSWebView extends WebView {
    /**
     * The request code that marks the picker's result, so onActivityResult ignores results meant
     * for other screens.
     */
    private static final int REQUEST_PICK_FILE = 0x5301;
    /**
     * The code every chooseFile failure carries, apart from the 1001 and 1002 used by
     * CGSWebError's constants.
     */
    private static final int ERROR_PICK_FILE = 1003;
    /**
     * Static, so one prefix labels the log lines of every CGSWebView in the process.
     */
    private static String functionalModule = "";

    public final Gson gson = new Gson();
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private CGSWebViewBridgeApplicationProtocol applicationProtocol;
    private CGSWebViewBridgeNetworkProtocol networkProtocol;
    /**
     * A do-nothing listener by default, so the WebViewClient can forward events before the owner
     * sets its own.
     */
    private SimpleBridgeWebViewClientListener clientListener = new SimpleBridgeWebViewClientListener();
    private Activity activity;
    private long fileSizeLimit = Long.MAX_VALUE;
    /**
     * The one chooseFile call waiting for the picker; a second call before the result replaces it,
     * and only the later call is answered.
     */
    private CallBackFunction pickFunction;
    private boolean orientationListening = false;

    public CGSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(this, "CGSWebViewBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return clientListener.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return clientListener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                clientListener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                clientListener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                clientListener.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (!clientListener.onReceivedSslError(view, handler, error)) {
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });
        // applicationProtocol is read when the page calls, not now, so it must be set by then.
        registerHandler("getAppInfo", (data, function) -> answer(function, applicationProtocol.getAppInfoWithResponseCallback(), null));
        registerHandler("request", (data, function) -> networkProtocol.sendRequest(data, new CGSWVJBResponseCallback() {
            @Override
            public void success(JsonElement responseData) {
                answer(function, responseData, null);
            }

            @Override
            public void fail(String errorJsonString) {
                // The failure arrives as JSON text and is parsed so that it nests in the answer as
                // an object, not as a quoted string.
                answer(function, null, JsonParser.parseString(errorJsonString));
            }
        }));
        registerHandler("chooseFile", (data, function) -> {
            // Needs addActivity first, and that activity must pass its results to
            // onActivityResult, which answers this stored callback.
            pickFunction = function;
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK_FILE);
        });
    }

    public static void setFunctionalModule(String module) {
        functionalModule = module;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    @JavascriptInterface
    public void postMessage(String message) {
        CGSWebViewLogUtil.log(functionalModule + " page -> app: " + message);
        JsonObject json = CGSWebJsonUtils.parserJsonObject(message);
        String handlerName = json.get("handlerName").getAsString();
        JsonElement data = json.get("data");
        // Without a callbackId the handler still runs, but its answer is only logged.
        String callbackId = json.has("callbackId") ? json.get("callbackId").getAsString() : null;
        // JavaScript interface calls arrive on a WebView background thread, so the handler lookup
        // and run are posted to the UI thread, where handlers can touch views.
        CGMainThreadUtils.runOnUiThreadWithDelay(() -> {
            BridgeHandler handler = handlers.get(handlerName);
            if (handler == null) {
                CGSWebViewLogUtil.log(functionalModule + " no handler " + handlerName);
                return;
            }
            // Data is passed as text: absent or JSON null gives null, a primitive gives its bare
            // value (5 gives "5", "x" gives x), and an object gives its JSON, such as {"a":1}.
            handler.handler(data == null || data.isJsonNull() ? null : data.isJsonPrimitive() ? data.getAsString() : data.toString(), response -> {
                CGSWebViewLogUtil.log(functionalModule + " app -> page: " + response);
                if (callbackId != null) {
                    // Both arguments become quoted JavaScript string literals, so callbackId cb1
                    // is sent as "cb1" and the answer's quotes are escaped; the guard skips pages
                    // without the callback function.
                    evaluateJavascript("window.CGSWebViewBridgeCallback && CGSWebViewBridgeCallback(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(response) + ")", null);
                }
            });
        }, 0);
    }

    /**
     * Builds every answer the page gets: success is "1" when error is null and "0" otherwise,
     * serialized with this view's Gson; a CGSWebError appears as its code and desc, for example
     * 1003 and "no file was picked".
     */
    private void answer(CallBackFunction function, JsonElement result, Object error) {
        BaseResponse response = new BaseResponse();
        response.success = error == null ? "1" : "0";
        response.result = result;
        response.error = error;
        function.onCallBack(gson.toJson(response));
    }

    public void setCgsWebViewBridgeApplicationProtocol(CGSWebViewBridgeApplicationProtocol protocol) {
        applicationProtocol = protocol;
    }

    public void setCgsWebViewBridgeNetworkProtocol(CGSWebViewBridgeNetworkProtocol protocol) {
        networkProtocol = protocol;
    }

    public void setBridgeWebViewClientListener(SimpleBridgeWebViewClientListener listener) {
        clientListener = listener;
    }

    public void addActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFileSizeLimit(long limit) {
        fileSizeLimit = limit;
    }

    public void setScreenOrientationListener() {
        orientationListening = true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientationListening) {
            // Only landscape maps to "landscape"; portrait and an undefined orientation both send
            // "portrait".
            String orientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
            // This runs on every configuration change, so the page may be told the same
            // orientation again.
            evaluateJavascript("window.CGSWebViewBridgeOrientation && CGSWebViewBridgeOrientation(\"" + orientation + "\")", null);
        }
    }

    /** Answers the page's chooseFile with {filePath, fileType, fileName} of a copy in the cache. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_FILE || pickFunction == null) {
            return;
        }
        CallBackFunction function = pickFunction;
        // Cleared before answering, so a repeated result cannot answer the same call twice.
        pickFunction = null;
        Uri uri = data == null ? null : data.getData();
        // A cancelled picker comes back without RESULT_OK or without a URI; both answer error
        // 1003.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            answer(function, null, new CGSWebError(ERROR_PICK_FILE, "no file was picked"));
            return;
        }
        // The copy is named after the URI's last segment with any directories stripped, so two
        // picks with the same name overwrite the earlier copy in the cache.
        File file = new File(getContext().getCacheDir(), new File(uri.getLastPathSegment()).getName());
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            answer(function, null, new CGSWebError(ERROR_PICK_FILE, String.valueOf(e)));
            return;
        }
        // The size is checked on the copy, so a file exactly at the limit passes; with a limit of
        // 1000, a 1001-byte file is deleted and reported as larger than 1000 bytes.
        if (file.length() > fileSizeLimit) {
            file.delete();
            answer(function, null, new CGSWebError(ERROR_PICK_FILE, "the file is larger than " + fileSizeLimit + " bytes"));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("filePath", file.getPath());
        result.addProperty("fileType", getContext().getContentResolver().getType(uri));
        result.addProperty("fileName", file.getName());
        answer(function, result, null);
    }
}
