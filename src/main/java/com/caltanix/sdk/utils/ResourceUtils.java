/*
 * Looks up resource ids by name at runtime in the app's own package, for layouts and for view ids;
 * a name that is not found gives 0.
 */
package com.caltanix.sdk.utils;

import android.content.Context;

public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
