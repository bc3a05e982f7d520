package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;

import java.io.File;

public class DeviceUtils {

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getGameVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The id Android keeps for this app on this device. */
    public static String getDistinctId(Context context) {
        return getAndroidId(context);
    }

    public static long getFreeDiskSpaceBytes(Context context, boolean internal) {
        StatFs disk = disk(context, internal);
        return disk == null ? 0 : disk.getAvailableBytes();
    }

    public static long getTotalDiskSpaceBytes(Context context, boolean internal) {
        StatFs disk = disk(context, internal);
        return disk == null ? 0 : disk.getTotalBytes();
    }

    /** The internal or external storage of the app's files; null when there is none. */
    private static StatFs disk(Context context, boolean internal) {
        File dir = internal ? context.getFilesDir() : context.getExternalFilesDir(null);
        return dir == null ? null : new StatFs(dir.getPath());
    }
}
