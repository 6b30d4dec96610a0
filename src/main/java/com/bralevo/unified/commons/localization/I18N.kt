package com.bralevo.unified.commons.localization

import com.bralevo.unified.utils.Logger

import org.json.JSONException
import org.json.JSONObject

/**
 * Process-wide translations. Each file is a flat JSON object of key to text. Lookup order is the
 * licensee file for the current locale, the licensee default file, the common file for the current
 * locale, the common default file, and last the key itself, so a missing translation comes back
 * equal to its key.
 */
object I18N {

    private const val LOG_TAG = "I18N"

    /**
     * Each set call replaces its maps as a whole, so nothing from an earlier locale stays behind.
     * Written on the config loading thread and read on the main thread.
     */
    @Volatile
    private var translations: Map<String, String> = emptyMap()
    @Volatile
    private var defaultTranslations: Map<String, String> = emptyMap()
    @Volatile
    private var licenseeTranslations: Map<String, String> = emptyMap()
    @Volatile
    private var defaultLicenseeTranslations: Map<String, String> = emptyMap()

    /**
     * Iso code of the language whose files were set last; empty until then.
     */
    @Volatile
    var currentLocale: String = ""
        private set

    @JvmStatic
    fun get(): I18N = this

    @JvmStatic
    operator fun get(key: String?): String {
        if (key == null) {
            return ""
        }
        return licenseeTranslations[key]
                ?: defaultLicenseeTranslations[key]
                ?: translations[key]
                ?: defaultTranslations[key]
                ?: key
    }

    /**
     * The translation is used as a java.util.Formatter pattern, e.g. "Swipe to %s".
     */
    @JvmStatic
    fun getFormatted(key: String?, vararg args: Any?): String = String.format(get(key), *args)

    /**
     * The language selector's title written in the language of the given iso code, kept under the
     * key LOBBY_CHOOSE_LANGUAGE_TITLE_<ISO> so that every language's title is readable at once.
     */
    fun getChooseLanguageTitle(iso: String): String = get("LOBBY_CHOOSE_LANGUAGE_TITLE_" + iso.uppercase())

    /**
     * A null file gives an empty map, so the other file of the pair still answers.
     */
    fun setFiles(locale: String, localeFile: String?, defaultFile: String?) {
        translations = parse(localeFile)
        defaultTranslations = parse(defaultFile)
        currentLocale = locale
    }

    fun setLicenseeFiles(localeFile: String?, defaultFile: String?) {
        licenseeTranslations = parse(localeFile)
        defaultLicenseeTranslations = parse(defaultFile)
    }

    /**
     * On malformed JSON the error is logged and the pairs read before the failure are kept.
     */
    private fun parse(file: String?): Map<String, String> {
        val map = HashMap<String, String>()
        if (file != null) {
            try {
                val json = JSONObject(file)
                val keys = json.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    map[key] = json.getString(key)
                }
            } catch (e: JSONException) {
                Logger.e(LOG_TAG, "Translations could not be read", e)
            }
        }
        return map
    }
}
