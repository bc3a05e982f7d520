package com.caltanix.sdk.support;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGSupport extends BaseModule {
    private static final String LOG_TAG = "CGSupport";
    private static final CGSupport instance;
    private Map<String, BaseSupportHelper> supportHelpers = new HashMap<>();
    static {
        instance = new CGSupport();
        mLogUtil = new CGLogUtil("support",LOG_TAG);
    }

    private static final String SUB_MODULE_VERSION = String.format("%s.%s","7.0.56.0",0);

    private static CGLogUtil mLogUtil;
    private CGSupport() {
    }

    public static CGSupport getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject configs) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s",LOG_TAG,SUB_MODULE_VERSION))
                .build());
        JSONArray subHelperEnum = configs.getJSONArray("adapters");
        for (int i = 0; i < subHelperEnum.length(); i++) {
            String subEnumItem = subHelperEnum.getString(i).toLowerCase(Locale.getDefault());
            JSONObject subConfig = configs.getJSONObject(subEnumItem);
            if("rate".equals(subEnumItem)) subEnumItem = "rating";
            if("bot".equals(subEnumItem)) subEnumItem = "robot";
            try {
                BaseSupportHelper subHelper = CGSupport.getHelper(subEnumItem);
                subHelper.initialize(subConfig);
                supportHelpers.put(subEnumItem, subHelper);
            } catch (Exception e) {
                e.printStackTrace();
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("Support Module initialize failed")
                        .build());
            }
        }
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("Enabled helpers: " + supportHelpers.keySet())
                .build());

        moduleInitialized = true;
    }
    @Override
    public void netWorkConnection(boolean isConnected) {
        for (String subHelperEnum : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(subHelperEnum);
            if (subHelper != null) {
                subHelper.netWorkConnection(isConnected);
            }
        }
    }

    // Resolves e.g. "rating" to com.caltanix.sdk.support.rating.CGRatingHelper
    private static BaseSupportHelper getHelper(String helper) {
        helper = helper.toLowerCase(Locale.getDefault());
        return (BaseSupportHelper) ReflectionUtils.invokeStaticMethod(String.format("com.caltanix.sdk.support.%s.CG%c%sHelper",helper,Character.toUpperCase(helper.charAt(0)),helper.substring(1)), "getInstance", null);
    }

    @Override
    public void onStart() {
        for (String subHelperEnum : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(subHelperEnum);
            subHelper.onStart();
        }
    }

    @Override
    public void onStop() {
        for (String subHelperEnum : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(subHelperEnum);
            subHelper.onStop();
        }
    }

    @Override
    public void onPause() {
        for (String subHelperEnum : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(subHelperEnum);
            subHelper.onPause();
        }
    }

    @Override
    public void onResume() {
        for (String subHelperEnum : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(subHelperEnum);
            subHelper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (String subHelperEnum : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(subHelperEnum);
            subHelper.onDestroy();
        }
    }

    @Override
    public void onUserLogin(String userId) {
        for (String subHelperEnum : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(subHelperEnum);
            subHelper.onUserLogin(userId);
        }
    }

    @Override
    public void onUserInfoUpdate(UserInfo userInfo) {
        for (String subHelperEnum : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(subHelperEnum);
            subHelper.onUserInfoUpdate(userInfo);
        }
    }

    @Override
    public void onUserLogout() {
        for (String subHelperEnum : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(subHelperEnum);
            subHelper.onUserLogout();
        }
    }

    @Override
    public void onNewUser(String createTime) {
        for (String subHelperEnum : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(subHelperEnum);
            subHelper.onNewUser(createTime);
        }

    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (String subHelperEnum : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(subHelperEnum);
            subHelper.onInstallReferrerReceiver(context,intent);
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        return false;
    }

    @Override
    public boolean isHelperEnabled(String key) {
        return isModuleInitialized() && supportHelpers.containsKey(key);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String subHelperEnum : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(subHelperEnum);
            subHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Invokes a no-argument method on the named support helper via reflection.
     */
    public static void openSupportMethod(String optTarget, String optMethod) {
        try {
            BaseSupportHelper subHelper = getHelper(optTarget);
            if (subHelper == null) {
                return;
            }
            Method fMethod = subHelper.getClass().getMethod(optMethod);
            fMethod.invoke(subHelper);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

}
