package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;
import com.bralevo.unified.commons.model.CurrencyFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Money formats by currency code, and the currency used for each language when the player has no
 * currency of his own (logged out, demo balances).
 */
public class CurrencyConfig {

    @SerializedName("currencies")
    private List<CurrencyFormat> currencies = new ArrayList<>();

    /**
     * Currency codes keyed by language code.
     */
    @SerializedName("language_currencies")
    private Map<String, String> languageCurrencies = new HashMap<>();

    @SerializedName("default_currency")
    private String defaultCurrency;

    /**
     * The format of the currency, compared ignoring case. An unknown or empty code gives the
     * default currency's format, then the first format listed.
     */
    public CurrencyFormat getFormatByCurrencyCode(String currencyCode) {
        CurrencyFormat format = findFormat(currencyCode);
        if (format == null) {
            format = findFormat(defaultCurrency);
        }
        if (format == null && !currencies.isEmpty()) {
            format = currencies.get(0);
        }
        return format;
    }

    public CurrencyFormat getFormatByLanguageCode(String languageCode) {
        String currencyCode = languageCode == null ? null : languageCurrencies.get(languageCode);
        if (currencyCode == null && languageCode != null) {
            currencyCode = languageCurrencies.get(languageCode.toLowerCase());
        }
        return getFormatByCurrencyCode(currencyCode);
    }

    /**
     * The symbol of the currency's format; the code itself when no format is known.
     */
    public String getCurrencySign(String currencyCode) {
        CurrencyFormat format = getFormatByCurrencyCode(currencyCode);
        return format != null ? format.getSymbol() : currencyCode;
    }

    private CurrencyFormat findFormat(String currencyCode) {
        if (currencyCode == null || currencyCode.isEmpty()) {
            return null;
        }
        for (CurrencyFormat format : currencies) {
            if (currencyCode.equalsIgnoreCase(format.getCurrencyCode())) {
                return format;
            }
        }
        return null;
    }
}
