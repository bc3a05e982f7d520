package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class LocalStorageUtils {
    private static final String PREFS = "caltanix_sdk";
    private static final String KEY_GUID = "device_guid";

    /** The device id stored on first use (the given id, or a new random one), the same ever after. */
    public static synchronized String retrieveOrCreateGuid(Context context, String preferredId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = prefs.getString(KEY_GUID, null);
        if (guid == null) {
            guid = TextUtils.isEmpty(preferredId) ? UUID.randomUUID().toString() : preferredId;
            prefs.edit().putString(KEY_GUID, guid).apply();
        }
        return guid;
    }
}
