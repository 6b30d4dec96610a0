/*
 * Turns a cent amount into display text. BigDecimal shifts the amount two places and truncates it
 * to the format's fraction digits. The integer digits are then grouped by hand, and the sign and
 * symbol are placed around the number.
 */
package com.bralevo.middle.userservice;

import com.bralevo.middle.data.Repository;
import com.bralevo.unified.commons.model.CurrencyFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes amounts in cents as money text following a currency format: its fraction digits, decimal
 * and group separators and symbol side, e.g. 123456 cents as "€1,234.56". Without a format the
 * amount gets two fraction digits and the player's currency code after it.
 */
class BalanceFormatter {

    private static final int CENTS_SCALE = 2;
    private static final int GROUP_SIZE = 3;

    private final Repository repository;

    BalanceFormatter(Repository repository) {
        this.repository = repository;
    }

    String centsToString(long cents, CurrencyFormat format) {
        if (format == null) {
            // Without a format there is no grouping and no truncation: 123456 cents with currency
            // USD gives "1234.56 USD", and with no currency just "1234.56".
            String currency = repository.getUserInfo().getBalanceInfo().getCurrencyId();
            String amount = BigDecimal.valueOf(cents, CENTS_SCALE).toPlainString();
            return currency == null || currency.isEmpty() ? amount : amount + " " + currency;
        }

        // Negative fraction counts are clamped to 0. DOWN truncates toward zero, so with 0
        // fractions 199 cents gives "1" and -199 gives "-1"; with 1 fraction, 12345 gives "123.4".
        int fractions = Math.max(0, format.getFractions());
        BigDecimal value = BigDecimal.valueOf(cents, CENTS_SCALE).setScale(fractions, RoundingMode.DOWN);
        // The sign is removed here and put back at the very front, so with a prefix symbol it
        // comes before the symbol rather than between the symbol and the digits.
        boolean negative = value.signum() < 0;
        String digits = value.abs().toPlainString();

        String integerPart = digits;
        String fractionPart = "";
        int point = digits.indexOf('.');
        if (point >= 0) {
            integerPart = digits.substring(0, point);
            fractionPart = digits.substring(point + 1);
        }

        StringBuilder number = new StringBuilder();
        for (int i = 0; i < integerPart.length(); i++) {
            // A separator goes before each digit whose number of remaining digits is a multiple of
            // three: for 1234567 it falls before 2 and 5, giving 1,234,567.
            if (i > 0 && (integerPart.length() - i) % GROUP_SIZE == 0) {
                number.append(format.getGroupSeparator());
            }
            number.append(integerPart.charAt(i));
        }
        if (!fractionPart.isEmpty()) {
            number.append(format.getDecimalSeparator()).append(fractionPart);
        }

        // Falls back to the currency code when no symbol is set, and to no text at all when both
        // are null.
        String symbol = format.getSymbol() != null ? format.getSymbol() : format.getCurrencyCode();
        if (symbol == null) {
            symbol = "";
        }
        String sign = negative ? "-" : "";
        return format.isSymbolPrefix() ? sign + symbol + number : sign + number + symbol;
    }
}
