package com.bralevo.middle.language;

import android.content.Context;

import com.bralevo.middle.data.Repository;

import java.util.List;

/**
 * Decides the language of the lobby: the one the user selected, else the device language when the
 * regulation config supports it, else the default language of the regulation config.
 */
public interface LanguageManager {

    /**
     * Called once the regulation and languages configs are loaded. Until then the device language
     * is used.
     */
    void setRepository(Repository repository);

    boolean hasRepository();

    Language getDefaultLanguage();

    Language getLocalizedLanguage(Context context);

    String getLanguageForUrlRequest(Context context);

    /**
     * The supported entry matching the full device locale, such as "en_GB", or null.
     */
    String getLanguageWithCountryCode(Context context);

    /**
     * The supported languages in config order.
     */
    List<Language> getLanguages();

    void selectLanguage(String isoCode);

    boolean languageSelectorEnabled();

    boolean languageSelected();
}
