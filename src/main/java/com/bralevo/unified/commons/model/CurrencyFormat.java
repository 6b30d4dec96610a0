/*
 * Holds the write-out rules of one currency as read by Gson, which builds the object through the
 * implicit no-argument constructor, so a key missing from the config keeps the field's
 * initializer.
 */
package com.bralevo.unified.commons.model;

import com.google.gson.annotations.SerializedName;

/**
 * How amounts of one currency are written, from the currency config: separators, number of
 * fraction digits and whether the sign goes before the amount.
 */
public class CurrencyFormat {

    @SerializedName("currencyCode")
    private String currencyCode;

    @SerializedName("symbol")
    private String symbol;

    /**
     * A missing key keeps '.', and a missing groupSeparator keeps ','.
     */
    @SerializedName("decimalSeparator")
    private char decimalSeparator = '.';

    @SerializedName("groupSeparator")
    private char groupSeparator = ',';

    @SerializedName("fractions")
    private int fractions = 2;

    /**
     * The JSON key has an "is" prefix the field lacks, so the annotation is what lets this value
     * be read.
     */
    @SerializedName("isSymbolPrefix")
    private boolean symbolPrefix = true;

    /**
     * Without an initializer, a missing key leaves this false: no space between symbol and amount.
     */
    @SerializedName("isSymbolSeparatedWithSpace")
    private boolean symbolSeparatedWithSpace;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getSymbol() {
        return symbol;
    }

    public char getDecimalSeparator() {
        return decimalSeparator;
    }

    public char getGroupSeparator() {
        return groupSeparator;
    }

    public int getFractions() {
        return fractions;
    }

    public boolean isSymbolPrefix() {
        return symbolPrefix;
    }

    public boolean isSymbolSeparatedWithSpace() {
        return symbolSeparatedWithSpace;
    }
}
