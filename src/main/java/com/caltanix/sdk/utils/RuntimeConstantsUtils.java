/*
 * Holds two process-wide values in static fields, the BI data info and the environment name, which
 * stay null until their setters are called.
 */
package com.caltanix.sdk.utils;

import com.caltanix.sdk.biproxy.BIDataInfo;

public class RuntimeConstantsUtils {
    private static BIDataInfo biDataInfo;
    private static String environment;

    public static BIDataInfo getBiDataInfo() {
        return biDataInfo;
    }

    public static void setBiDataInfo(BIDataInfo info) {
        biDataInfo = info;
    }

    public static String getEnvironment() {
        return environment;
    }

    public static void setEnvironment(String env) {
        environment = env;
    }

    /**
     * Only the exact string "production" counts; a null or differently cased environment answers
     * false.
     */
    public static boolean isProduction() {
        return "production".equals(environment);
    }
}
