/*
 * Logs the given flag, then passes it straight to GlobalSetting.setEnableCollectAppInstallStatus,
 * with no callback in between.
 */
package com.caltanix.sdk.advertising.topon.tencent;

import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.qq.e.comm.managers.setting.GlobalSetting;

public class CGToponTencentUtils {

  private static String LOG_TAG = "CGToponTencentUtils";

  public static void prepareInitialization(Boolean canCollectAD) {
    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
        .logLevel(CGLog.LogLevel.d)
        .logs(LOG_TAG + " start prepareInitialization controller：" + canCollectAD)
        .build());
    // The Boolean goes in as given, without the Boolean.TRUE.equals mapping of null to false used
    // by the app-list callbacks.
    GlobalSetting.setEnableCollectAppInstallStatus(canCollectAD);
  }
}
