/*
 * Input filter for currency amounts built on DigitsKeyListener, which accepts digits and a decimal
 * point but no sign. Before the usual digit check, it blocks a third fraction digit, turns a
 * leading dot into "0.", drops extra leading zeros, and replaces the deletion of the last
 * remaining character with "0".
 */
package com.bralevo.gameplatform.regulations.common.filter;

import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;

public class CurrencyFilter extends DigitsKeyListener {

    private static final int AFTER_DECIMAL = 2;


    public CurrencyFilter() {
        // The arguments are sign=false and decimal=true, so '-' and '+' are rejected and '.' is
        // allowed.
        super(Boolean.FALSE, Boolean.TRUE);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        String sourceString = source.toString();
        String destString = dest.toString();
        int pointIndex = destString.indexOf('.');

        // An empty source means characters are being deleted. When the field holds one character,
        // the deleted range is replaced by "0", so "5" followed by backspace becomes "0" instead
        // of an empty field.
        if(sourceString.isEmpty() && dest.length() == 1) {
            return "0";
        }

        // A dot typed at the start of a field with no dot yet is expanded, so "" becomes "0." and
        // ".5" cannot be formed.
        if(".".equals(sourceString) && pointIndex == -1 && dstart == 0) {
            return "0.";
        }

        // This applies only when the cursor is after the existing dot. For "3.45" with the cursor
        // at the end, a new digit is refused, but a digit typed before the dot is still accepted.
        if(pointIndex != -1 && pointIndex < dstart){
            CharSequence fractionPart = dest.subSequence(pointIndex + 1, dest.length());
            if (fractionPart.length() >= 2 ) return ""; //limit to 2 decimals
        }

        // Refuses a '0' typed at position 0 or 1 when the text already starts with '0', so "0"
        // stays "0" and "0.5" cannot become "00.5".
        if("0".equalsIgnoreCase(sourceString) && dstart < 2 && !TextUtils.isEmpty(destString) && destString.charAt(0) == '0'){
            return ""; //to avoid additional 0
        }

        return super.filter(source, start, end, dest, dstart, dend);
    }

}
