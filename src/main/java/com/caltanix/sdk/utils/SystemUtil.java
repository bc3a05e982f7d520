/*
 * Reads device state for reporting: network type, language, carrier name and battery. The carrier
 * and battery methods use the context kept by ContextConstantUtils, so that context must be set
 * before they are called.
 */
package com.caltanix.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.caltanix.sdk.ContextConstantUtils;

import java.util.Locale;

public class SystemUtil {

    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A missing or unconnected active network gives "NONE"; otherwise the platform's type
        // name, such as "WIFI" or "MOBILE".
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCarryName() {
        TelephonyManager manager = (TelephonyManager) ContextConstantUtils.getActiveContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public static boolean isCharging() {
        return battery().isCharging();
    }

    public static int getBatteryStatus() {
        // The remaining charge as a whole percentage, for example 57.
        return battery().getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    private static BatteryManager battery() {
        return (BatteryManager) ContextConstantUtils.getActiveContext().getSystemService(Context.BATTERY_SERVICE);
    }
}
