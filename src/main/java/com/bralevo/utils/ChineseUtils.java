package com.bralevo.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class ChineseUtils {

    private static final String CHINESE_LANGUAGE_CODE = "zh";
    // Chinese Traditional Language for Hong Kong, Macau, and Taiwan
    private static final String TRADITIONAL_CHINESE_LANGUAGE_CODE = "ch";
    // Simplified Chinese Language, language code should be zh-cn (lowercase)
    private static final String SIMPLIFIED_CHINESE_LANGUAGE_CODE = "zh-cn";
    private static final String TRADITIONAL_CHINESE_SCRIPT = "Hant";
    private static final String SIMPLIFIED_CHINESE_SCRIPT = "Hans";
    private static final List<String> TRADITIONAL_CHINESE_REGION_LIST = Arrays.asList("TW", "HK", "MO");

    public static boolean isChineseLanguage(Locale locale) {
        // Case-insensitive, so "ZH" also counts; a null locale throws.
        return CHINESE_LANGUAGE_CODE.equalsIgnoreCase(locale.getLanguage());
    }

    /**
     * Traditional Chinese is considered applicable to regions Hong Kong (HK), Macau (MO), and Taiwan (TW).
     * Otherwise the ISO 15924 script of the locale decides, defaulting to Simplified Chinese.
     */
    public static String getChineseLanguageCode(Locale deviceLocale) {
        String country = deviceLocale.getCountry();

        if (!TextUtils.isEmpty(country)) {
            // Country wins over script, so "zh-Hans-TW" still yields "ch"; upper-casing lets "tw"
            // match too.
            if (TRADITIONAL_CHINESE_REGION_LIST.contains(country.toUpperCase())) {
                return TRADITIONAL_CHINESE_LANGUAGE_CODE;
            }
        }

        // Locale.getScript() exists only from API 21; older devices skip straight to the
        // Simplified default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String script = deviceLocale.getScript();

            if (!TextUtils.isEmpty(script)) {
                switch (script) {
                    case TRADITIONAL_CHINESE_SCRIPT:
                        return TRADITIONAL_CHINESE_LANGUAGE_CODE;
                    case SIMPLIFIED_CHINESE_SCRIPT:
                        return SIMPLIFIED_CHINESE_LANGUAGE_CODE;
                }
            }
        }

        // An empty or unrecognised script, or no script support, falls back to "zh-cn".
        return SIMPLIFIED_CHINESE_LANGUAGE_CODE;
    }

    private ChineseUtils() {
    }
}
