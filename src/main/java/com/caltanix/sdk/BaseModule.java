package com.caltanix.sdk;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.internal.UserInfo;

import org.json.JSONObject;

public abstract class BaseModule {
    protected boolean moduleInitialized = false;

    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    public abstract void initialize(JSONObject configs) throws Exception;

    public abstract void netWorkConnection(boolean isConnected);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();

    public abstract void onUserLogin(String userId);

    public abstract void onUserInfoUpdate(UserInfo userInfo);

    public abstract void onUserLogout();

    public abstract void onNewUser(String createTime);

    public abstract void onInstallReferrerReceiver(Context context, Intent intent);

    public abstract boolean isUserLoginRequired();

    public abstract boolean isHelperEnabled(String key);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
