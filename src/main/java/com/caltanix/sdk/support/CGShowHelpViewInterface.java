package com.caltanix.sdk.support;

import android.content.Intent;

import com.caltanix.sdk.CGError;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/** A help centre that CGSmarthelpHelper hands its calls to. */
public interface CGShowHelpViewInterface {

    enum CGSmartHelpViewType {FAQ, CONVERSATION}

    interface ShowSmartHelpCallback {
        void onShowSuccess(CGSmartHelpViewType type);

        void onShowFailed(CGSmartHelpViewType type, CGError error);

        void onUnreadMessageCount(int count);

        void onClose();
    }

    void initialize(JSONObject config) throws Exception;

    void setDelegate(ShowSmartHelpCallback callback);

    void netWorkConnection(boolean isConnected);

    void showHelpView(CGSmartHelpViewType viewType);

    void setCustomTags(JsonObject tags);

    void requestUnreadMessageCount();

    void onUserLogin(String userId);

    void onUserLogout();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
