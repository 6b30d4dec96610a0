package com.bralevo.ngm.games.common4.core.model;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats amounts in cents as money: group and decimal separators, the currency sign before or
 * after the amount, and ".00" kept or dropped.
 */
public class MoneyFormatter {

    private String currencySign = "";
    private boolean signPrefix = true;
    private char groupSeparator = ',';
    private char decimalSeparator = '.';
    private boolean keepZeros = true;

    public String getCurrencySign() {
        return currencySign;
    }

    public void setCurrencySign(String currencySign) {
        this.currencySign = currencySign;
    }

    public void setSignPrefix(boolean signPrefix) {
        this.signPrefix = signPrefix;
    }

    public void setSeparators(char groupSeparator, char decimalSeparator) {
        this.groupSeparator = groupSeparator;
        this.decimalSeparator = decimalSeparator;
    }

    public boolean isKeepZeros() {
        return keepZeros;
    }

    public void setKeepZeros(boolean keepZeros) {
        this.keepZeros = keepZeros;
    }

    /**
     * With the currency sign.
     */
    public String formatAmount(long cents, boolean keepZeros) {
        return formatAmount(currencySign, cents, keepZeros);
    }

    /**
     * With the given sign; none for null. Without keepZeros a whole amount has no decimals.
     */
    public String formatAmount(String sign, long cents, boolean keepZeros) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setGroupingSeparator(groupSeparator);
        symbols.setDecimalSeparator(decimalSeparator);
        boolean whole = cents % 100 == 0;
        DecimalFormat format = new DecimalFormat(!keepZeros && whole ? "#,##0" : "#,##0.00", symbols);
        String amount = format.format(BigDecimal.valueOf(cents, 2));
        if (sign == null || sign.isEmpty()) {
            return amount;
        }
        return signPrefix ? sign + amount : amount + sign;
    }
}
