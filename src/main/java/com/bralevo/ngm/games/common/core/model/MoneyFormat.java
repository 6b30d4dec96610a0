/*
 * Holds the platform's money formatting settings as plain mutable fields with no checks. Every
 * field stays null or false until its setter runs, and nothing here formats an amount itself.
 */
package com.bralevo.ngm.games.common.core.model;

/**
 * How the platform formats money: the currency and its separators.
 */
public class MoneyFormat {

    /**
     * The string fields are null until set, so callers must allow for a missing code, sign or
     * separator.
     */
    private String currencyCode;
    private String currencySign;
    private String decimalSeparator;
    private String groupSeparator;
    /**
     * False by default, so a format whose setter never ran does not put the sign before the
     * amount.
     */
    private boolean signPrefix;
    /**
     * Used in either order that signPrefix picks, and null until set.
     */
    private String currencySeparator;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public void setCurrencySign(String currencySign) {
        this.currencySign = currencySign;
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(String decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    public String getGroupSeparator() {
        return groupSeparator;
    }

    public void setGroupSeparator(String groupSeparator) {
        this.groupSeparator = groupSeparator;
    }

    /**
     * True when the currency sign goes before the amount.
     */
    public boolean isSignPrefix() {
        return signPrefix;
    }

    public void setSignPrefix(boolean signPrefix) {
        this.signPrefix = signPrefix;
    }

    /**
     * Between the currency sign and the amount.
     */
    public String getCurrencySeparator() {
        return currencySeparator;
    }

    public void setCurrencySeparator(String currencySeparator) {
        this.currencySeparator = currencySeparator;
    }
}
