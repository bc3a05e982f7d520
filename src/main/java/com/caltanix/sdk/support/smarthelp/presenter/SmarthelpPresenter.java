package com.caltanix.sdk.support.smarthelp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.CGURLRequestUtils;
import com.caltanix.sdk.internal.URLRequestCallBack;
import com.caltanix.sdk.support.CGShowHelpViewInterface;
import com.caltanix.sdk.support.smarthelp.info.CSSmartHelpBaseInfo;
import com.caltanix.sdk.support.smarthelp.view.SmarthelpActivity;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The help centre: opens SmarthelpActivity on the configured page, tells the delegate how the view
 * went, and polls the help backend for unread messages while a user is logged in.
 */
public class SmarthelpPresenter implements CGShowHelpViewInterface {
    private static final String TAG = "SmarthelpPresenter";
    private static final int ERROR_NETWORK = 3001;
    private static final int ERROR_USER_GIVE_UP = 3002;

    private static final class Single {
        private static final SmarthelpPresenter instance = new SmarthelpPresenter();
    }

    public static SmarthelpPresenter getInstance() {
        return Single.instance;
    }

    private final CSSmartHelpBaseInfo info = new CSSmartHelpBaseInfo();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            requestUnreadMessageCount();
            handler.postDelayed(this, pollInterval);
        }
    };
    private JSONObject config = new JSONObject();
    private String url;
    private String uploadFileConfigUrl;
    private String unreadMessageUrl;
    private long pollInterval;
    private ShowSmartHelpCallback delegate;
    private JsonObject customTags = new JsonObject();
    private boolean isConnected = true;
    private boolean userLoggedIn = false;
    private boolean showSucceeded = false;

    private SmarthelpPresenter() {
    }

    @Override
    public void initialize(JSONObject config) {
        this.config = config;
        url = config.optString("url");
        uploadFileConfigUrl = config.optString("upload_file_config_url");
        unreadMessageUrl = config.optString("unread_message_url");
        info.backgroundColor = config.optString("background_color", null);
        pollInterval = config.optLong("poll_interval", 60) * 1000;
    }

    @Override
    public void setDelegate(ShowSmartHelpCallback callback) {
        delegate = callback;
    }

    @Override
    public void netWorkConnection(boolean isConnected) {
        this.isConnected = isConnected;
    }

    @Override
    public void showHelpView(CGSmartHelpViewType viewType) {
        if (!isConnected) {
            log(CGLog.LogLevel.e, "showHelpView: no network");
            if (delegate != null) {
                delegate.onShowFailed(viewType, new CGError(ERROR_NETWORK, "The network is not connected"));
            }
            return;
        }
        showSucceeded = false;
        Context context = ContextConstantUtils.getActiveContext();
        Intent intent = new Intent(context, SmarthelpActivity.class)
                .putExtra("smart_help_web_url", url + "?type=" + viewType.name().toLowerCase(Locale.ROOT))
                .putExtra("smart_help_is_faq", viewType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void sendTriggeredSuccess(CGSmartHelpViewType viewType) {
        showSucceeded = true;
        if (delegate != null) {
            delegate.onShowSuccess(viewType);
        }
    }

    public void sendTriggeredFailedUserGiveUp(CGSmartHelpViewType viewType) {
        if (!showSucceeded && delegate != null) {
            delegate.onShowFailed(viewType, new CGError(ERROR_USER_GIVE_UP, "The user closed the help view before it showed"));
        }
    }

    public void closeView() {
        if (delegate != null) {
            delegate.onClose();
        }
        if (userLoggedIn) {
            startPoll();
        }
    }

    public void closeCsPoll() {
        handler.removeCallbacks(poll);
    }

    private void startPoll() {
        closeCsPoll();
        handler.post(poll);
    }

    @Override
    public void setCustomTags(JsonObject tags) {
        customTags = tags;
    }

    @Override
    public void requestUnreadMessageCount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("fpid", ContextConstantUtils.getUserId());
        params.put("game_id", ContextConstantUtils.getGameId());
        CGURLRequestUtils.CGJsonRequest(unreadMessageUrl, params, new URLRequestCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                if (delegate != null) {
                    delegate.onUnreadMessageCount(result.optInt("count"));
                }
            }

            @Override
            public void onFail(CGError error) {
                log(CGLog.LogLevel.e, "requestUnreadMessageCount failed: " + error.toJsonString());
            }
        });
    }

    @Override
    public void onUserLogin(String userId) {
        userLoggedIn = true;
        startPoll();
    }

    @Override
    public void onUserLogout() {
        userLoggedIn = false;
        closeCsPoll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the help screen receives the results of what it starts itself
    }

    public CSSmartHelpBaseInfo getInfo() {
        return info;
    }

    public String getUploadFileConfig() {
        return uploadFileConfigUrl;
    }

    public JsonElement getCustomTags() {
        return customTags;
    }

    public JsonElement getSmarthelpConfig() {
        return JsonParser.parseString(config.toString());
    }

    private void log(CGLog.LogLevel level, String message) {
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.SMARTHELP_MODULE)
                .logLevel(level)
                .logs(message)
                .build());
    }
}
