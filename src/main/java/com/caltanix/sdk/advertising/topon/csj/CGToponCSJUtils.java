/*
 * Installs on TTATInitManager a TTCustomController whose alist() answer is fixed by the flag given
 * to prepareInitialization, and logs once at setup and again each time that callback runs.
 */
package com.caltanix.sdk.advertising.topon.csj;

import com.anythink.network.toutiao.TTATInitManager;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

public class CGToponCSJUtils {

  private static String LOG_TAG = "CGToponCSJUtils";

  public static void prepareInitialization(Boolean canUseAppList) {
    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
        .logLevel(CGLog.LogLevel.d)
        .logs(LOG_TAG + " start prepareInitialization controller：" + canUseAppList)
        .build());

    // The anonymous controller captures the flag, so alist() answers with the value from this
    // call.
    TTATInitManager.getInstance().setTtCustomController(new TTCustomController() {
      @Override
      public boolean alist() {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
            .logLevel(CGLog.LogLevel.d)
            .logs(LOG_TAG + " prepareInitialization controller：" + canUseAppList)
            .build());
        // Boolean.TRUE.equals turns a null flag into false, so only an explicit TRUE returns true.
        return Boolean.TRUE.equals(canUseAppList);
      }
    });
  }
}
