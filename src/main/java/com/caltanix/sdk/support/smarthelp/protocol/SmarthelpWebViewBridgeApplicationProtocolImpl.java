/*
 * Gathers device, SDK and game-user details into a SmartHelpInfo bean and turns it into the JSON
 * that the smart-help web page asks for through the bridge application protocol.
 * getAppInfoWithResponseCallback logs the request and returns whatever getInfo builds. getInfo
 * reads shared state from ContextConstantUtils, RuntimeConstantsUtils and the SmarthelpPresenter
 * singleton, serialises the bean, then adds the presenter's tags and config as extra top-level
 * keys. getGameLang normalises the game language before it goes into the payload. Any exception
 * during collection makes the caller receive an empty JsonObject instead of partial data.
 */
package com.caltanix.sdk.support.smarthelp.protocol;

import android.content.Context;
import android.os.Build;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.biproxy.BIDataInfo;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeApplicationProtocol;
import com.caltanix.sdk.support.smarthelp.info.DeviceInfo;
import com.caltanix.sdk.support.smarthelp.info.GameInfo;
import com.caltanix.sdk.support.smarthelp.info.SDKInfo;
import com.caltanix.sdk.support.smarthelp.info.SmartHelpInfo;
import com.caltanix.sdk.support.smarthelp.presenter.SmarthelpPresenter;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.webviewutil.CGSWebJsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * webview Application Info
 * 向业务层提供用户的基础相关信息
 * bi info
 * sdk info
 * game info
 * device info
 *
 */
public class SmarthelpWebViewBridgeApplicationProtocolImpl implements CGSWebViewBridgeApplicationProtocol {

    private static final String TAG = "CGSWebViewBridgeApplicationProtocolImpl";

    /**
     * Bridge entry point. It writes a rum-type debug entry under the advertising module, labelled
     * with method name "registerMethod", and then returns getInfo's result unchanged.
     */
    @Override
    public JsonObject getAppInfoWithResponseCallback() {

        LogUtil.terminal(new CGNormalReportLog.Builder(TAG,CGNormalReportLog.ADVERTISING_MODULE)
                .logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                .methodName("registerMethod")
                .logs("registerMethod: start registerMethod ")
                .build());


        return getInfo();
    }


    /**
     * Fills the payload in a fixed order (device, sdk, game, then extra keys) inside one try
     * block. A throw at any step discards everything collected so far and returns an empty object.
     */
    public JsonObject getInfo(){

        SmartHelpInfo smartHelpInfo = new SmartHelpInfo();
        smartHelpInfo.device = new DeviceInfo();
        try{
            // The same context serves the network, disk, package, app-name and ID lookups. If it
            // is null, context.getPackageName() below throws, and the catch turns that into an
            // empty result.
            Context context = ContextConstantUtils.getActiveContext();
            smartHelpInfo.device.brand = Build.BRAND ;
            smartHelpInfo.device.model =  DeviceUtils.getDeviceName();
            smartHelpInfo.device.os_version = DeviceUtils.getOsVersion();
            smartHelpInfo.device.platform = DeviceUtils.getOsName();
            smartHelpInfo.device.network_type = SystemUtil.getNetworkType(context)  ;
            smartHelpInfo.device.system_lanauage = SystemUtil.getLanguageCode() ;
            smartHelpInfo.device.carrier = SystemUtil.getCarryName();
            // The charging flag is mapped to one of two fixed strings. The battery level is sent
            // as its String form.
            smartHelpInfo.device.battert_status = SystemUtil.isCharging() ? "Charging" : "Discharging"  ;
            smartHelpInfo.device.battery_level = String.valueOf(SystemUtil.getBatteryStatus()) ;

            // Internal (true) and external (false) byte counts are added together. For example, 10
            // GB free internally plus 2 GB free externally is reported as 12 GB in bytes. Totals
            // below are summed the same way, and both are sent as decimal strings.
            long intDiskSpace = DeviceUtils.getFreeDiskSpaceBytes(context, true);
            long extDiskSpace = DeviceUtils.getFreeDiskSpaceBytes(context,false);
            long freeDiskSpace = intDiskSpace + extDiskSpace;

            long intTotalDiskSpace = DeviceUtils.getTotalDiskSpaceBytes(context, true);
            long extTotalDiskSpace = DeviceUtils.getTotalDiskSpaceBytes(context,false);
            long totalDiskSpace = intTotalDiskSpace + extTotalDiskSpace;
            smartHelpInfo.device.total_disk_space = String.valueOf(totalDiskSpace)  ;
            smartHelpInfo.device.free_disk_space = String.valueOf(freeDiskSpace)  ;

            smartHelpInfo.sdk = new SDKInfo();
            BIDataInfo biDataInfo = RuntimeConstantsUtils.getBiDataInfo();
            // Before BI data is set, the four bi_ fields keep their defaults while the rest of the
            // sdk section is still filled.
            if( null != biDataInfo ){
                smartHelpInfo.sdk.bi_app_id = biDataInfo.biAppId;
                smartHelpInfo.sdk.bi_app_key = biDataInfo.biAppKey ;
                smartHelpInfo.sdk.bi_data_version = biDataInfo.biDataVersion;
                smartHelpInfo.sdk.bi_serverurl = biDataInfo.biServerUrl;
            }
            smartHelpInfo.sdk.game_id = ContextConstantUtils.getGameId() ;
            smartHelpInfo.sdk.bundle_id = context.getPackageName();
            smartHelpInfo.sdk.app_name = DeviceUtils.getAppName(context);
            smartHelpInfo.sdk.app_version = DeviceUtils.getGameVersionName(context);
            smartHelpInfo.sdk.fpid = ContextConstantUtils.getUserId() ;

            // device_id is the value LocalStorageUtils returns for this context and Android ID,
            // not the Android ID itself.
            String androidId = DeviceUtils.getAndroidId(context);
            String currentDeviceId = LocalStorageUtils.retrieveOrCreateGuid(context, androidId);
            smartHelpInfo.sdk.device_id = currentDeviceId ;
            smartHelpInfo.sdk.sdk_version = ContextConstantUtils.getSdkVersion() ;
            smartHelpInfo.sdk.sdk_distinct_id = DeviceUtils.getDistinctId(context) ;
            smartHelpInfo.sdk.os = DeviceUtils.getOsName();
            smartHelpInfo.sdk.environment = RuntimeConstantsUtils.getEnvironment() ;
            smartHelpInfo.sdk.game_key = ContextConstantUtils.getGameKey() ;

            smartHelpInfo.game = new GameInfo();
            UserInfo userInfo = ContextConstantUtils.getCurrentUser();
            // With no current user, the role fields stay at their defaults, but game.language is
            // still set below.
            if( null != userInfo ){

                smartHelpInfo.game.roleId = userInfo.getGameUserId();
                smartHelpInfo.game.userName = userInfo.getGameUserName();
                smartHelpInfo.game.serverId = userInfo.getGameServerId();
                smartHelpInfo.game.vipLevel = userInfo.getVipLevel();
                smartHelpInfo.game.level = userInfo.getLevel();
                smartHelpInfo.game.isPaidUser = userInfo.isPaidUser();
            }




            smartHelpInfo.game.language = getGameLang();
            // The presenter's tags and config sit beside the bean's own sections as
            // "smarthelp_tag" and "smarthelp_config". Gson stores a null element as JsonNull, so
            // both keys are always present.
            JsonObject info = CGSWebJsonUtils.objectToJsonObject(smartHelpInfo);
            JsonElement tagsElement = SmarthelpPresenter.getInstance().getCustomTags();
            info.add("smarthelp_tag", tagsElement);
            JsonElement configElement = SmarthelpPresenter.getInstance().getSmarthelpConfig();
            info.add("smarthelp_config", configElement);
            // the BI app key is left out of the log
            JsonObject logInfo = info.deepCopy();
            // The key is removed only from the deep copy, so the returned info still carries
            // bi_app_key. The has/isJsonObject guard skips removal when "sdk" is missing or is not
            // an object, where getAsJsonObject would throw.
            if (logInfo.has("sdk") && logInfo.get("sdk").isJsonObject()) {
                logInfo.getAsJsonObject("sdk").remove("bi_app_key");
            }
            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.SMARTHELP_MODULE)
                    .logLevel(CGLog.LogLevel.d)
                    .logs("getInfo：" + logInfo)
                    .build());
            return info;
        }catch (Exception e){
            // Only the exception message is logged. The caller gets an empty JsonObject, so the
            // page sees no fields at all.
            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.SMARTHELP_MODULE)
                    .logLevel(CGLog.LogLevel.d)
                    .logs("getInfo error:" + e.getMessage())
                    .build());
            return new JsonObject();
        }
    }

    /**
     * Maps "zh_CN" exactly, or any code containing "zh-Hans", to "zh-CN". For example,
     * "zh-Hans-CN" becomes "zh-CN", while "zh_TW" or "en" pass through unchanged. A null code
     * throws on equals, which getInfo catches.
     */
    public String getGameLang(){

        String languageCode = LanguageResourceUtils.getGameLanguageCode();
        if (languageCode .equals("zh_CN")||languageCode.contains("zh-Hans")) {
           return "zh-CN";
        }
        return languageCode;
    }

}
