package com.caltanix.sdk.support.smarthelp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;

import com.caltanix.sdk.R;
import com.caltanix.sdk.StandIns;
import com.caltanix.sdk.support.CGShowHelpViewInterface.CGSmartHelpViewType;
import com.caltanix.sdk.support.smarthelp.view.SmarthelpActivity;
import com.caltanix.sdk.webview.CGSWebView;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SmarthelpActivityTest {
    private final StandIns.Delegate delegate = new StandIns.Delegate();
    private SmarthelpActivity activity;
    private CGSWebView webView;
    private String url;

    @Before
    public void setUp() throws Exception {
        StandIns.initSupport(delegate);
        url = StandIns.backend().baseUrl + "/page?type=conversation";
        CGSmarthelpHelper.getInstance().showHelpView(CGSmartHelpViewType.CONVERSATION);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(SmarthelpActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.web_view);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void thePageLoadsShowsAndClosesThroughTheBridge() throws Exception {
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(R.id.ll_body));

        assertEquals("1", StandIns.callPage(webView, "smarthelp_showSuccess", null).getString("success"));
        assertEquals(CGSmartHelpViewType.CONVERSATION, delegate.shown);
        assertEquals(View.GONE, visibility(R.id.ll_body));
        assertEquals(View.VISIBLE, visibility(R.id.web_view));

        StandIns.callPage(webView, "smarthelp_UIClose", null);
        assertTrue(activity.isFinishing());
        assertTrue(delegate.closed);
        assertNull(delegate.failure);
    }

    @Test
    public void aLoadErrorShowsTheFailPanelRetryReloadsAndBackGivesUp() {
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup failed", url);
        assertEquals(View.VISIBLE, visibility(R.id.webview_show_fail));
        assertEquals(View.GONE, visibility(R.id.web_view));
        assertEquals(View.GONE, visibility(R.id.ll_body));

        activity.findViewById(R.id.retry).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.ll_body));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(CGSmartHelpViewType.CONVERSATION, delegate.failed);
    }

    @Test
    public void thePageGetsNoFileUrlAccessNoMixedContentAndNoBadCertificate() {
        WebSettings settings = webView.getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());

        List<String> calls = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                calls.add("proceed");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        };
        SslCertificate certificate = new SslCertificate("127.0.0.1", "nobody", new Date(), new Date());
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, certificate, url));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), calls);
    }

    @Test
    public void appInfoCarriesTheCustomTagsAndConfig() throws Exception {
        JsonObject tags = new JsonObject();
        tags.addProperty("vip", "gold");
        CGSmarthelpHelper.getInstance().setCustomTags(tags);
        JSONObject info = StandIns.callPage(webView, "getAppInfo", null).getJSONObject("result");
        assertEquals("gold", info.getJSONObject("smarthelp_tag").getString("vip"));
        assertEquals("#FF8800", info.getJSONObject("smarthelp_config").getString("background_color"));
        assertEquals("fpid-1", info.getJSONObject("sdk").getString("fpid"));
    }

    @Test
    public void thePagesOwnRequestsAreMadeForIt() throws Exception {
        StandIns.backend().setUnreadCount("fpid-1", 4);
        JSONObject request = new JSONObject().put("url", StandIns.backend().baseUrl + "/unread").put("methodCode", 1)
                .put("params", new JSONObject().put("fpid", "fpid-1"));
        assertEquals(4, StandIns.callPage(webView, "request", request).getJSONObject("result").getInt("count"));
        JSONObject refused = StandIns.callPage(webView, "request", request.put("methodCode", 0));
        assertEquals("0", refused.getString("success"));
        assertEquals(1001, refused.getJSONObject("error").getInt("code"));
    }

    @Test
    public void aTextFileIsZippedAndUploadedAndAMissingFileFails() throws Exception {
        File log = new File(activity.getCacheDir(), "game log.txt");
        Files.write(log.toPath(), "level 3 crash".getBytes(StandardCharsets.UTF_8));
        JSONObject answer = StandIns.callPage(webView, "smarthelp_uploadFile",
                new JSONObject().put("filePath", log.getPath()).put("fileType", "text/plain").put("fileName", "game log.txt"));
        String remotePath = answer.getJSONObject("result").getString("remotePath");
        assertTrue(remotePath.endsWith("/game log.txt.zip"));
        assertTrue(new File(activity.getFilesDir(), "game log.txt.zip").exists());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(StandIns.backend().getFile(remotePath)));
        assertEquals("game log.txt", zip.getNextEntry().getName());
        assertArrayEquals("level 3 crash".getBytes(StandardCharsets.UTF_8), zip.readAllBytes());

        answer = StandIns.callPage(webView, "smarthelp_uploadFile",
                new JSONObject().put("filePath", "/no/such/file.txt").put("fileType", "text/plain").put("fileName", "file.txt"));
        assertEquals("0", answer.getString("success"));
        assertEquals(1002, answer.getJSONObject("error").getInt("code"));
    }

    @Test
    public void aPickedFileAboveTheLimitIsRefused() throws Exception {
        File small = new File(activity.getCacheDir(), "small.png");
        Files.write(small.toPath(), new byte[]{1, 2, 3});
        File big = new File(activity.getCacheDir(), "big.png");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(25 * 1024 * 1024 + 1);
        }
        assertEquals("1", pick(small).getString("success"));
        JSONObject answer = pick(big);
        assertEquals("0", answer.getString("success"));
        assertNotNull(answer.getJSONObject("error").getString("desc"));
    }

    private JSONObject pick(File file) throws Exception {
        webView.postMessage("{\"handlerName\":\"chooseFile\",\"callbackId\":\"pick\"}");
        shadowOf(Looper.getMainLooper()).idle();
        int requestCode = -1;
        while (requestCode < 0) { // passes the help view's own start
            requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        }
        activity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return StandIns.lastAnswer(webView);
    }
}
