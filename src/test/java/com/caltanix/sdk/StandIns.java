/*
 * Provides the shared test helpers: lazily created singletons for the help backend and the OAuth
 * server, game-side setup of CGSupport, a loop that pumps the main looper, and a way to call a
 * CGSWebView's bridge as the page would and read back the reply. The server objects live in static
 * fields, so every test in the same JVM shares them and their registered state.
 */
package com.caltanix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caltanix.sdk.social.wechat.WechatSnsApiManager;
import com.caltanix.sdk.support.CGShowHelpViewInterface;
import com.caltanix.sdk.support.CGSupport;
import com.caltanix.sdk.support.smarthelp.CGSmarthelpHelper;
import com.caltanix.sdk.webview.CGSWebView;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.HelpBackendStandIn;
import standin.WechatAppStandIn;
import standin.WechatOAuthServerStandIn;

/** The stand-in servers, started once, and what the tests and the example do as the game. */
public class StandIns {
    private static HelpBackendStandIn backend;
    private static WechatOAuthServerStandIn wechatServer;
    /**
     * Numbers the callback ids, so each callPage waits for the reply to its own message; the field
     * is static, so ids keep rising across tests.
     */
    private static int callbackIds = 0;

    /**
     * synchronized, so two callers cannot both create a backend; the first call builds it and
     * later calls get the same one.
     */
    public static synchronized HelpBackendStandIn backend() throws Exception {
        if (backend == null) {
            backend = new HelpBackendStandIn();
        }
        return backend;
    }

    public static synchronized WechatOAuthServerStandIn wechatServer() throws Exception {
        if (wechatServer == null) {
            wechatServer = new WechatOAuthServerStandIn();
        }
        return wechatServer;
    }

    /** The WeChat app signed in as user, with appId registered at the server; the game's event handler hands each response to the manager. */
    public static WechatAppStandIn wechatApp(String appId, String secret, JSONObject user) throws Exception {
        // The secret registered here is the one the server checks, so a manager given another
        // secret fails to log in.
        wechatServer().registerApp(appId, secret);
        return new WechatAppStandIn(wechatServer(), appId, user, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                WechatSnsApiManager.getInstance().onResp(resp);
            }
        });
    }

    /** The game's part: its values, then CGSupport with smarthelp on the backend and an absent "rate". */
    public static void initSupport(CGShowHelpViewInterface.ShowSmartHelpCallback delegate) throws Exception {
        // Sets the game values first, so they are in place when CGSupport starts.
        ContextConstantUtils.setActiveContext(RuntimeEnvironment.getApplication());
        ContextConstantUtils.setUserId("fpid-1");
        ContextConstantUtils.setGameId("game-1");
        ContextConstantUtils.setSdkVersion("7.0.56");
        String base = backend().baseUrl;
        // The smarthelp config points every URL at the backend's base address, so the page load,
        // the upload config and the unread count all go to it.
        JSONObject smarthelp = new JSONObject().put("url", base + "/page").put("upload_file_config_url", base + "/upload_config")
                .put("unread_message_url", base + "/unread").put("background_color", "#FF8800").put("poll_interval", 30);
        CGSupport.getInstance().initialize(new JSONObject().put("adapters", new JSONArray().put("smarthelp").put("rate"))
                .put("smarthelp", smarthelp).put("rate", new JSONObject()));
        CGSupport.getInstance().netWorkConnection(true);
        CGSmarthelpHelper.getInstance().setDelegate(delegate);
    }

    /** Runs the main thread until the condition holds (Volley answers there), for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // It returns without failing when the rounds run out, so a caller that needs the condition
        // must check it again.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Posts a message to the bridge as the page does, and returns the answer the page gets. */
    public static JSONObject callPage(CGSWebView webView, String handlerName, Object data) throws Exception {
        // Pre-increment makes the first id "cb1".
        String id = "cb" + ++callbackIds;
        webView.postMessage(new JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", id).toString());
        // The bridge quotes the id, so the wait looks for "cb1" with its quotes; that keeps cb1
        // from matching inside cb12.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("\"" + id + "\""));
        return lastAnswer(webView);
    }

    /** The answer the page got last: the second argument of its CGSWebViewBridgeCallback. */
    public static JSONObject lastAnswer(CGSWebView webView) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Given CGSWebViewBridgeCallback("cb1","{...}") after the && guard, it takes the text
        // between the first parenthesis after && and the final one, wraps it as ["cb1","{...}"],
        // and parses the second element as the answer object.
        return new JSONObject(new JSONArray("[" + js.substring(js.indexOf('(', js.indexOf("&&")) + 1, js.length() - 1) + "]").getString(1));
    }

    /** Records what the help centre tells the game. */
    public static class Delegate implements CGShowHelpViewInterface.ShowSmartHelpCallback {
        public CGShowHelpViewInterface.CGSmartHelpViewType shown;
        public CGShowHelpViewInterface.CGSmartHelpViewType failed;
        public CGError failure;
        public int unread = -1;
        public boolean closed = false;

        @Override
        public void onShowSuccess(CGShowHelpViewInterface.CGSmartHelpViewType type) {
            shown = type;
        }

        @Override
        public void onShowFailed(CGShowHelpViewInterface.CGSmartHelpViewType type, CGError error) {
            failed = type;
            failure = error;
        }

        @Override
        public void onUnreadMessageCount(int count) {
            unread = count;
        }

        @Override
        public void onClose() {
            closed = true;
        }
    }
}
