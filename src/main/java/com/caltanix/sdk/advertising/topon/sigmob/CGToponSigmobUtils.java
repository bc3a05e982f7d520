/*
 * Installs on SigmobATInitManager a WindCustomController whose isCanUseAppList() answer is fixed
 * by the flag given to prepareInitialization, and logs once at setup and again each time that
 * callback runs.
 */
package com.caltanix.sdk.advertising.topon.sigmob;

import com.anythink.network.sigmob.SigmobATInitManager;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.sigmob.windad.WindCustomController;

public class CGToponSigmobUtils {

  private static String LOG_TAG = "CGToponSigmobUtils";

  public static void prepareInitialization(Boolean canUseAppList) {
    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
        .logLevel(CGLog.LogLevel.d)
        .logs(LOG_TAG + " start prepareInitialization controller：" + canUseAppList)
        .build());

    // The anonymous controller captures the flag, so isCanUseAppList() answers with the value from
    // this call.
    SigmobATInitManager.getInstance().setWindCustomController(new WindCustomController() {
      @Override
      public boolean isCanUseAppList() {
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
