package com.caltanix.sdk.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    /** Calls a public static method by name; null (logged) when the class or method is absent. */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args) {
        int count = args == null ? 0 : args.length;
        try {
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == count) {
                    return method.invoke(null, args);
                }
            }
            Log.e(TAG, "no method " + className + "." + methodName);
        } catch (Exception e) {
            Log.e(TAG, "invokeStaticMethod " + className + "." + methodName + " failed: " + e);
        }
        return null;
    }
}
