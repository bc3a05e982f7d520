// Stand-in for Tencent's ad SDK settings (ad SDK, not served): the network reads back whether it may
// collect the install status of apps with isEnableCollectAppInstallStatus().
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static boolean enableCollectAppInstallStatus = false;

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        enableCollectAppInstallStatus = enable;
    }

    public static boolean isEnableCollectAppInstallStatus() {
        return enableCollectAppInstallStatus;
    }
}
