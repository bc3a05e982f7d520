/*
 * Routes help-center calls from the rest of the SDK to one presenter, which is chosen when
 * initialize runs and held by a single shared instance. initialize reads the "downgrade" flag from
 * the config. When the flag is true, it obtains a CGHelpshiftProxy instance by reflection.
 * Otherwise it takes SmarthelpPresenter and passes the config to it. Every other method forwards
 * to that presenter and does nothing while it is null, so initialize must run first, and login,
 * logout and activity results are also dropped in downgrade mode.
 */
package com.caltanix.sdk.support.smarthelp;

import android.content.Intent;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.support.BaseSupportHelper;
import com.caltanix.sdk.support.CGShowHelpViewInterface;
import com.caltanix.sdk.support.smarthelp.presenter.SmarthelpPresenter;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class CGSmarthelpHelper extends BaseSupportHelper {

    private static final String LOG_TAG = "CGSmarthelpHelper";

    /**
     * Holder class: instance is created when getInstance first touches this class, and class
     * initialization runs once, so every caller gets the same object.
     */
    private static final class Single {
        private static final CGSmarthelpHelper instance = new CGSmarthelpHelper();
    }

    public static CGSmarthelpHelper getInstance() {
        return CGSmarthelpHelper.Single.instance;
    }

    private CGShowHelpViewInterface presenter;
    /**
     * Written by initialize and read by the lifecycle methods below to decide whether they forward
     * to the presenter.
     */
    public boolean downgrade = false;

    private CGSmarthelpHelper() {
    }


    @Override
    public void initialize(JSONObject config) throws Exception {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "helpshift")
                .logLevel(CGLog.LogLevel.d)
                .className(LOG_TAG)
                .logs(String.format("Module:%s,Version:%s", LOG_TAG, ContextConstantUtils.unitySdkVersion))
                .build());
        // optBoolean returns false when the key is missing, so a config without it selects the
        // SmarthelpPresenter path.
        downgrade = config.optBoolean("downgrade");
        if (downgrade) {
            // The proxy is only looked up, never given the config; a null result from the lookup
            // is reported by the error log below.
            presenter = (CGShowHelpViewInterface) ReflectionUtils.invokeStaticMethod("com.caltanix.sdk.support.helpshift.CGHelpshiftProxy", "getInstance", null);
        } else {
            presenter = SmarthelpPresenter.getInstance();
            presenter.initialize(config);
        }
        // A missing presenter does not make initialize throw; it is only logged, and every
        // forwarding method then returns without doing anything.
        if (null == presenter) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "helpshift")
                    .logLevel(CGLog.LogLevel.e)
                    .logType(CGLog.LogType.rum)
                    .className(LOG_TAG)
                    .logs(String.format("%s.initialize,presenter is null", LOG_TAG))
                    .build());

        }
    }

    public void setDelegate(CGShowHelpViewInterface.ShowSmartHelpCallback showSmartHelpCallback) {
        if (presenter != null) {
            presenter.setDelegate(showSmartHelpCallback);
        }
    }
 
    @Override
    public void netWorkConnection(boolean isConnection) {
        if (presenter == null) {
            return;
        }

        presenter.netWorkConnection(isConnection);

    }

    public void showHelpView(CGShowHelpViewInterface.CGSmartHelpViewType viewType) {
        if (presenter == null) {
            return;
        }
        presenter.showHelpView(viewType);
    }

    public void setCustomTags(JsonObject params) {
        if (presenter == null) {
            return;
        }
        presenter.setCustomTags(params);
    }

    public void requestUnreadMessageCount() {
        if (presenter == null) {
            return;
        }
        presenter.requestUnreadMessageCount();
    }

    @Override
    public void onUserLogin(String userId) {
        // In downgrade mode the proxy never receives login, logout or activity results; only the
        // delegate, network state, view display, tags and unread-count requests reach it.
        if (presenter == null || downgrade) {
            return;
        }
        presenter.onUserLogin(userId);
    }

    @Override
    public void onUserLogout() {
        if (presenter == null || downgrade) {
            return;
        }

        presenter.onUserLogout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter == null || downgrade) {
            return;
        }
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
