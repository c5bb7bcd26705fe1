/*
 * Gives the device's primary locale and its language and country codes, read again from the system
 * resources on every call.
 */
package com.lanrato.riversdk.common.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * The device's locale, as set in the system settings. It is read from the system configuration,
 * so a locale the SDK applies to the process (Locale.setDefault) does not change it.
 */
public class LocaleUtil {

    private LocaleUtil() {
    }

    @SuppressWarnings("deprecation")
    public static Locale getDefaultLocale() {
        Configuration config = Resources.getSystem().getConfiguration();
        // From API 24 (N) the configuration holds a list of locales, and its first entry is the
        // user's top choice. Earlier versions have only the single locale field, which is now
        // deprecated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    /**
     * Language code of the device locale, e.g. "en".
     */
    public static String getLanguage() {
        return getDefaultLocale().getLanguage();
    }

    /**
     * Country code of the device locale, e.g. "US".
     */
    public static String getCountry() {
        return getDefaultLocale().getCountry();
    }
}
