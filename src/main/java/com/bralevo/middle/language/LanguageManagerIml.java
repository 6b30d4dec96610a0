/*
 * Resolves the lobby language from a selection stored in Settings, the regulation and languages
 * configs read through a Repository that is set later, and the device locale. Every public method
 * reads these again on each call, so a new selection or a newly set repository takes effect at
 * once. Until setRepository is called, getLanguages is empty, the selector is off, names fall back
 * to the code, and a stored selection is returned without being checked. A language name is looked
 * up in the languages config, first by exact key and then ignoring case.
 */
package com.bralevo.middle.language;

import android.content.Context;
import android.text.TextUtils;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.model.config.LanguagesConfig;
import com.bralevo.middle.model.config.RegulationConfig;
import com.bralevo.middle.settings.Settings;
import com.bralevo.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageManagerIml implements LanguageManager {

    /**
     * Settings key of the language chosen in the language selector.
     */
    private static final String SELECTED_LANGUAGE = "selectedLanguage";

    private final Settings settings;
    /**
     * Volatile, so a repository set on one thread is seen by readers on others. Each reader copies
     * it into a local so that the null check and the call use the same reference.
     */
    private volatile Repository repository;

    public LanguageManagerIml(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void setRepository(Repository repository) {
        this.repository = repository;
    }

    @Override
    public boolean hasRepository() {
        return repository != null;
    }

    @Override
    public Language getDefaultLanguage() {
        RegulationConfig regulationConfig = getRegulationConfig();
        String isoCode = null;
        if (regulationConfig != null) {
            isoCode = regulationConfig.getDefaultLanguage();
            // An empty default falls back to the first supported language, e.g. default "" with
            // supported [de, en] gives "de". With no regulation config or no usable entry, the
            // device language from Locale.getDefault is used.
            if (TextUtils.isEmpty(isoCode) && regulationConfig.getSupportedLanguages() != null
                    && !regulationConfig.getSupportedLanguages().isEmpty()) {
                isoCode = regulationConfig.getSupportedLanguages().get(0);
            }
        }
        if (TextUtils.isEmpty(isoCode)) {
            isoCode = getDeviceLanguage(Locale.getDefault());
        }
        return createLanguage(isoCode);
    }

    @Override
    public Language getLocalizedLanguage(Context context) {
        String selected = getSelectedLanguage();
        if (selected != null) {
            return createLanguage(selected);
        }
        Locale locale = getDeviceLocale(context);
        RegulationConfig regulationConfig = getRegulationConfig();
        // Once a supported list is loaded, the regulation config decides which supported language
        // the device locale maps to. The raw device language is used only when that list is
        // missing.
        if (regulationConfig != null && regulationConfig.getSupportedLanguages() != null) {
            return createLanguage(regulationConfig.getLanguageForLocale(locale));
        }
        return createLanguage(getDeviceLanguage(locale));
    }

    @Override
    public String getLanguageForUrlRequest(Context context) {
        return getLocalizedLanguage(context).getIsoCode();
    }

    @Override
    public String getLanguageWithCountryCode(Context context) {
        RegulationConfig regulationConfig = getRegulationConfig();
        // A stored selection suppresses the country-qualified entry, as does a missing regulation
        // config or a missing supported list.
        if (getSelectedLanguage() != null || regulationConfig == null || regulationConfig.getSupportedLanguages() == null) {
            return null;
        }
        return regulationConfig.getLanguageWithCountryCode(getDeviceLocale(context));
    }

    @Override
    public List<Language> getLanguages() {
        List<Language> languages = new ArrayList<>();
        RegulationConfig regulationConfig = getRegulationConfig();
        if (regulationConfig != null && regulationConfig.getSupportedLanguages() != null
                && !regulationConfig.getSupportedLanguages().isEmpty()) {
            // The regulation config order wins. Only without a non-empty supported list are the
            // languages config keys offered, in that map's iteration order.
            for (String isoCode : regulationConfig.getSupportedLanguages()) {
                languages.add(createLanguage(isoCode));
            }
        } else {
            Map<String, String> names = getLanguageNames();
            if (names != null) {
                for (String isoCode : names.keySet()) {
                    languages.add(createLanguage(isoCode));
                }
            }
        }
        return languages;
    }

    @Override
    public void selectLanguage(String isoCode) {
        // Stored without checking. getSelectedLanguage checks it against the supported list on
        // every read, so an unsupported code acts as no selection.
        settings.setCustomValue(SELECTED_LANGUAGE, isoCode);
    }

    @Override
    public boolean languageSelectorEnabled() {
        RegulationConfig regulationConfig = getRegulationConfig();
        return regulationConfig != null && regulationConfig.isLanguageSelectorEnabled();
    }

    @Override
    public boolean languageSelected() {
        return getSelectedLanguage() != null;
    }

    /**
     * The stored selection, or null when there is none or the regulation config no longer
     * supports it.
     */
    private String getSelectedLanguage() {
        String selected = settings.getCustomString(SELECTED_LANGUAGE);
        if (TextUtils.isEmpty(selected)) {
            return null;
        }
        RegulationConfig regulationConfig = getRegulationConfig();
        if (regulationConfig != null && regulationConfig.getSupportedLanguages() != null
                && !regulationConfig.getSupportedLanguages().isEmpty()) {
            for (String supported : regulationConfig.getSupportedLanguages()) {
                // Matching ignores case and returns the config's spelling, e.g. stored "EN" with
                // supported [en, de] gives "en". A code missing from a non-empty list reads as no
                // selection, so a config change can drop an earlier choice. Without a supported
                // list the stored value is returned as is.
                if (supported.equalsIgnoreCase(selected)) {
                    return supported;
                }
            }
            return null;
        }
        return selected;
    }

    private Language createLanguage(String isoCode) {
        Map<String, String> names = getLanguageNames();
        String name = null;
        if (names != null && isoCode != null) {
            // When no name is found, the code is also used as the name, e.g. "fr" absent from the
            // config gives Language("fr", "fr"). A null code gives a Language with a null code and
            // a null name.
            name = names.get(isoCode);
            if (name == null) {
                for (Map.Entry<String, String> entry : names.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(isoCode)) {
                        name = entry.getValue();
                        break;
                    }
                }
            }
        }
        return new Language(isoCode, name != null ? name : isoCode);
    }

    private Map<String, String> getLanguageNames() {
        Repository repository = this.repository;
        LanguagesConfig languagesConfig = repository != null ? repository.getLanguagesConfig() : null;
        return languagesConfig != null ? languagesConfig.getLanguages() : null;
    }

    private RegulationConfig getRegulationConfig() {
        Repository repository = this.repository;
        return repository != null ? repository.getRegulationConfig() : null;
    }

    private static Locale getDeviceLocale(Context context) {
        // Reads the locale of the context's resource configuration. This may differ from
        // Locale.getDefault, which getDefaultLanguage uses.
        return context.getResources().getConfiguration().locale;
    }

    private static String getDeviceLanguage(Locale locale) {
        // Chinese locales take their own LanguageUtils path. All other locales use the general
        // locale-to-code mapping.
        return LanguageUtils.isChineseLanguage(locale)
                ? LanguageUtils.getChineseLanguageCode(locale)
                : LanguageUtils.getLanguageCodeForLocale(locale);
    }
}
