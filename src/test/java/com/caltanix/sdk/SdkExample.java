/*
 * Runs one game session end to end under Robolectric and prints what each SDK part answers. It
 * sets up support through StandIns, reads the unread count, opens the FAQ help view and drives its
 * page through the bridge. It then logs in through WechatSnsApiManager twice and sets the three ad
 * networks' flags. Each step waits on the main looper for its asynchronous answer, so the steps
 * must run in this order.
 */
package com.caltanix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.anythink.network.sigmob.SigmobATInitManager;
import com.anythink.network.toutiao.TTATInitManager;
import com.caltanix.sdk.advertising.topon.csj.CGToponCSJUtils;
import com.caltanix.sdk.advertising.topon.sigmob.CGToponSigmobUtils;
import com.caltanix.sdk.advertising.topon.tencent.CGToponTencentUtils;
import com.caltanix.sdk.social.wechat.WechatSnsApiManager;
import com.caltanix.sdk.support.CGShowHelpViewInterface.CGSmartHelpViewType;
import com.caltanix.sdk.support.CGSupport;
import com.caltanix.sdk.support.smarthelp.CGSmarthelpHelper;
import com.caltanix.sdk.support.smarthelp.view.SmarthelpActivity;
import com.caltanix.sdk.webview.CGSWebView;
import com.google.gson.JsonObject;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.HelpBackendStandIn;
import standin.WechatAppStandIn;

/** The start: a game's part against the stand-ins, printing what comes back. mvn -q test -Dtest=SdkExample */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Counts answers from the Wechat callbacks, so the login steps can wait for a given number of
     * them.
     */
    private final AtomicInteger answers = new AtomicInteger();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = null; // the SDK's own log lines are left out
        StandIns.Delegate delegate = new StandIns.Delegate();
        StandIns.initSupport(delegate);
        CGSupport support = CGSupport.getInstance();
        System.out.println("support: smarthelp enabled " + support.isHelperEnabled("smarthelp") + ", rating enabled " + support.isHelperEnabled("rating"));

        HelpBackendStandIn backend = StandIns.backend();
        // The backend will report two unread messages for this user, so the wait below ends once
        // the delegate receives 2.
        backend.setUnreadCount("fpid-1", 2);
        support.onUserLogin("fpid-1");
        JsonObject tags = new JsonObject();
        tags.addProperty("vip", "gold");
        CGSmarthelpHelper.getInstance().setCustomTags(tags);
        CGSmarthelpHelper.getInstance().requestUnreadMessageCount();
        // The count arrives asynchronously through the delegate's onUnreadMessageCount.
        StandIns.waitFor(() -> delegate.unread == 2);
        System.out.println("unread messages: " + delegate.unread);

        CGSmarthelpHelper.getInstance().showHelpView(CGSmartHelpViewType.FAQ);
        // showHelpView starts an activity, which Robolectric records instead of launching; the
        // recorded intent then builds SmarthelpActivity through setup().
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("help view opens " + intent.getStringExtra("smart_help_web_url"));
        SmarthelpActivity activity = Robolectric.buildActivity(SmarthelpActivity.class, intent).setup().get();
        // The help page lives in the activity's CGSWebView, so bridge calls are made on it
        // directly.
        CGSWebView page = activity.findViewById(R.id.web_view);
        System.out.println("page getAppInfo -> " + StandIns.callPage(page, "getAppInfo", null));
        // The printout pairs the page's answer with what the delegate recorded for it.
        System.out.println("page smarthelp_showSuccess -> " + StandIns.callPage(page, "smarthelp_showSuccess", null) + ", game told shown: " + delegate.shown);
        // Two uploads, one text and one binary, each written to the cache first and then sent
        // through the page's upload handler.
        upload(page, backend, "crash log.txt", "text/plain", "level 3 crashed".getBytes());
        upload(page, backend, "screen.png", "image/png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // A request message as the page builds it: url, methodCode and params.
        JSONObject request = new JSONObject().put("url", backend.baseUrl + "/unread").put("methodCode", 1).put("params", new JSONObject().put("fpid", "fpid-1"));
        System.out.println("page request -> " + StandIns.callPage(page, "request", request));
        System.out.println("page smarthelp_UIClose -> " + StandIns.callPage(page, "smarthelp_UIClose", null) + ", game told closed: " + delegate.closed);

        JSONObject wechatUser = new JSONObject().put("openid", "o-42").put("unionid", "u-42").put("nickname", "Lin").put("sex", 2).put("headimgurl", "https://img.example/lin.png");
        WechatSnsApiManager wechat = WechatSnsApiManager.getInstance();
        WechatAppStandIn wechatApp = StandIns.wechatApp("wx-example", "wx-secret", wechatUser);
        wechat.setData(wechatApp.api, "wx-example", "wx-secret");
        wechat.login(printer("wechat login"));
        // Each printer callback increments answers once, so the count of 1 marks the first login
        // and the count of 3 marks the second login, after getUserData.
        StandIns.waitFor(() -> answers.get() == 1);
        // getUserData answers from what the first login stored, so no wait follows it.
        wechat.getUserData(printer("wechat getUserData"));
        // Same app with a wrong secret, so this login ends in the error callback.
        wechat.setData(wechatApp.api, "wx-example", "wrong-secret");
        wechat.login(printer("wechat login with a wrong secret"));
        StandIns.waitFor(() -> answers.get() == 3);

        // Each ad network is given a flag, and the print reads it back from that network's own SDK
        // object.
        CGToponCSJUtils.prepareInitialization(true);
        CGToponSigmobUtils.prepareInitialization(false);
        CGToponTencentUtils.prepareInitialization(true);
        System.out.println("ad flags read back: Pangle alist " + TTATInitManager.getInstance().getTtCustomController().alist()
                + ", Sigmob isCanUseAppList " + SigmobATInitManager.getInstance().getWindCustomController().isCanUseAppList()
                + ", Tencent collect install status " + GlobalSetting.isEnableCollectAppInstallStatus());
    }

    /**
     * Writes the bytes to a cache file, hands its path, type and name to smarthelp_uploadFile, and
     * prints the answer with the byte count the backend holds at the returned remotePath, so the
     * two lengths can be compared.
     */
    private void upload(CGSWebView page, HelpBackendStandIn backend, String name, String type, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        JSONObject answer = StandIns.callPage(page, "smarthelp_uploadFile", new JSONObject().put("filePath", file.getPath()).put("fileType", type).put("fileName", name));
        String remotePath = answer.getJSONObject("result").getString("remotePath");
        System.out.println("page smarthelp_uploadFile " + name + " -> " + answer + ", bytes at the backend: " + backend.getFile(remotePath).length);
    }

    /**
     * Builds a CGCallback that prints the label with the result or the error and counts it in
     * answers either way.
     */
    private CGCallback printer(String what) {
        return new CGCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                System.out.println(what + " -> " + result);
                answers.incrementAndGet();
            }

            @Override
            public void onError(CGError error) {
                System.out.println(what + " -> error " + error.toJsonString());
                answers.incrementAndGet();
            }
        };
    }
}
