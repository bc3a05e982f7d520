package com.caltanix.sdk;

import android.content.Context;

import com.caltanix.sdk.internal.UserInfo;

/**
 * What the game supplies to every module: the context, the ids of the game and user, the versions.
 */
public class ContextConstantUtils {
    public static String unitySdkVersion;
    private static Context activeContext;
    private static String userId;
    private static String gameId;
    private static String gameKey;
    private static String sdkVersion;
    private static UserInfo currentUser;

    public static Context getActiveContext() {
        return activeContext;
    }

    public static void setActiveContext(Context context) {
        activeContext = context;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getGameId() {
        return gameId;
    }

    public static void setGameId(String id) {
        gameId = id;
    }

    public static String getGameKey() {
        return gameKey;
    }

    public static void setGameKey(String key) {
        gameKey = key;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static void setSdkVersion(String version) {
        sdkVersion = version;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo user) {
        currentUser = user;
    }
}
