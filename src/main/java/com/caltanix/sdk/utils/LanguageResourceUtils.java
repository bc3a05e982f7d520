package com.caltanix.sdk.utils;

import java.util.Locale;

public class LanguageResourceUtils {

    /** The game's language as language_COUNTRY, e.g. zh_CN. */
    public static String getGameLanguageCode() {
        Locale locale = Locale.getDefault();
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }
}
