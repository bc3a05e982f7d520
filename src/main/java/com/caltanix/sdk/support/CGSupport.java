/*
 * Acts as a support module that loads the helpers named in its config by reflection and passes
 * every lifecycle, user and network event on to them. initialize reads the "adapters" array, finds
 * each adapter's own config object, renames "rate" to "rating" and "bot" to "robot", gets the
 * helper's singleton through getHelper, and stores it under that name only if its initialize
 * succeeds. Every forwarding method iterates that map, so a helper whose initialization failed
 * receives no events, and isHelperEnabled checks the same keys.
 */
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
    /**
     * Keys are the normalized helper names, such as "rating" and "robot"; a value is stored only
     * after its initialize returned, so values are never null.
     */
    private Map<String, BaseSupportHelper> supportHelpers = new HashMap<>();
    static {
        instance = new CGSupport();
        mLogUtil = new CGLogUtil("support",LOG_TAG);
    }

    /**
     * Formats to "7.0.56.0.0".
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s","7.0.56.0",0);

    /**
     * Assigned in the static block above; this declaration has no initializer, so it keeps that
     * value.
     */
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
        // A missing "adapters" array throws out of initialize, and the module is not marked
        // initialized.
        JSONArray adapters = configs.getJSONArray("adapters");
        for (int i = 0; i < adapters.length(); i++) {
            String helperName = adapters.getString(i).toLowerCase(Locale.getDefault());
            // The config object is looked up by the lowercased name before the renaming, so it
            // must be keyed "rate" or "bot". A missing config throws outside the try block and
            // stops the remaining adapters.
            JSONObject subConfig = configs.getJSONObject(helperName);
            if("rate".equals(helperName)) helperName = "rating";
            if("bot".equals(helperName)) helperName = "robot";
            // A failure in lookup or initialization is logged and that helper is skipped; the loop
            // goes on with the next adapter.
            try {
                BaseSupportHelper subHelper = CGSupport.getHelper(helperName);
                subHelper.initialize(subConfig);
                supportHelpers.put(helperName, subHelper);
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

        // Set only after every adapter has been tried, so isHelperEnabled returns false until
        // then.
        moduleInitialized = true;
    }
    @Override
    public void netWorkConnection(boolean isConnected) {
        // HashMap iteration order is unspecified, so helpers get events in no fixed order.
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(helperName);
            if (subHelper != null) {
                subHelper.netWorkConnection(isConnected);
            }
        }
    }

    // Resolves e.g. "rating" to com.caltanix.sdk.support.rating.CGRatingHelper
    private static BaseSupportHelper getHelper(String helper) {
        // The first letter is uppercased and the rest kept, so "robot" resolves to
        // com.caltanix.sdk.support.robot.CGRobotHelper. An empty name makes charAt throw.
        helper = helper.toLowerCase(Locale.getDefault());
        return (BaseSupportHelper) ReflectionUtils.invokeStaticMethod(String.format("com.caltanix.sdk.support.%s.CG%c%sHelper",helper,Character.toUpperCase(helper.charAt(0)),helper.substring(1)), "getInstance", null);
    }

    @Override
    public void onStart() {
        // Like every forwarding method below, it reaches only the helpers stored by initialize.
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(helperName);
            subHelper.onStart();
        }
    }

    @Override
    public void onStop() {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(helperName);
            subHelper.onStop();
        }
    }

    @Override
    public void onPause() {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(helperName);
            subHelper.onPause();
        }
    }

    @Override
    public void onResume() {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(helperName);
            subHelper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(helperName);
            subHelper.onDestroy();
        }
    }

    @Override
    public void onUserLogin(String userId) {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(helperName);
            subHelper.onUserLogin(userId);
        }
    }

    @Override
    public void onUserInfoUpdate(UserInfo userInfo) {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(helperName);
            subHelper.onUserInfoUpdate(userInfo);
        }
    }

    @Override
    public void onUserLogout() {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(helperName);
            subHelper.onUserLogout();
        }
    }

    @Override
    public void onNewUser(String createTime) {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(helperName);
            subHelper.onNewUser(createTime);
        }

    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(helperName);
            subHelper.onInstallReferrerReceiver(context,intent);
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        // This module can work with no user logged in.
        return false;
    }

    @Override
    public boolean isHelperEnabled(String key) {
        // Both conditions are needed; the key must be the normalized name, so "rate" returns false
        // even when the rating helper is enabled.
        return isModuleInitialized() && supportHelpers.containsKey(key);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper subHelper = supportHelpers.get(helperName);
            subHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Invokes a no-argument method on the named support helper via reflection.
     */
    public static void openSupportMethod(String optTarget, String optMethod) {
        // The target goes straight to getHelper, skipping the "rate" and "bot" renaming and the
        // supportHelpers map, so a helper can be reached even if it was never initialized here.
        // getMethod finds only public methods with no parameters, inherited ones included; a
        // lookup failure or an exception thrown by the method is printed and swallowed.
        try {
            BaseSupportHelper subHelper = getHelper(optTarget);
            if (subHelper == null) {
                return;
            }
            Method method = subHelper.getClass().getMethod(optMethod);
            method.invoke(subHelper);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

}
