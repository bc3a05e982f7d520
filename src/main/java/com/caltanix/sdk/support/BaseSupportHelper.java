package com.caltanix.sdk.support;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.internal.UserInfo;

import org.json.JSONObject;

public abstract class BaseSupportHelper {

    public abstract void initialize(JSONObject config) throws Exception;

    public void netWorkConnection(boolean isConnected) {}

    public void onStart() {}

    public void onStop() {}

    public void onPause() {}

    public void onResume() {}

    public void onDestroy() {}

    public void onUserLogin(String userId) {}

    public void onUserInfoUpdate(UserInfo userInfo) {}

    public void onUserLogout() {}

    public void onNewUser(String createTime) {}

    public void onInstallReferrerReceiver(Context context, Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
