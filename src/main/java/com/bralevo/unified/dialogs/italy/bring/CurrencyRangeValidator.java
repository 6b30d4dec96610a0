/*
 * Keeps a currency-prefixed EditText within a numeric range and reports each accepted value.
 * handleEditText installs an InputFilter that rejects edits which would leave the text outside the
 * range, with more than two decimals, or without the leading symbol. It also adds a TextWatcher
 * that restores the symbol and passes the parsed value to the ValueListener. The enabled flag is
 * cleared while the listener runs, so edits the listener makes to the same field pass unfiltered
 * and are not reported again.
 */
package com.bralevo.unified.dialogs.italy.bring;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bralevo.unified.utils.Logger;

import java.text.DecimalFormat;
import java.text.ParseException;

public class CurrencyRangeValidator {

    private final String currencySymbol;
    private final float min;
    private final float max;
    /**
     * Parses using the default locale's decimal symbols.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.00");
    private final ValueListener valueListener;
    private boolean enabled = true;

    public CurrencyRangeValidator(String currencySymbol, float min, float max, ValueListener valueListener) {
        this.currencySymbol = currencySymbol;
        this.min = min;
        this.max = max;
        this.valueListener = valueListener;
    }

    public void handleEditText(EditText editText) {
        editText.setFilters(new InputFilter[] { new InputFilterMinMax(min, max) });
        editText.addTextChangedListener(new TextWatcherImpl(editText));
    }

    public void disable() {
        this.enabled = false;
    }

    public void enable() {
        this.enabled = true;
    }

    private class InputFilterMinMax implements InputFilter {

        private float min, max;

        public InputFilterMinMax(float min, float max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (!enabled) {
                return null;
            } else {
                // Rebuilds the text as it would read after the edit: the kept prefix, then the
                // inserted source, then the kept suffix.
                String input = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                int positionOfSeparator;
                boolean commasAndDots = input.contains(".") && input.contains(",");
                // When both separators appear, the comma's position is taken as the decimal point.
                if (commasAndDots) {
                    positionOfSeparator = input.indexOf(',');
                } else if (input.contains(",")) {
                    positionOfSeparator = input.indexOf(",");
                } else {
                    positionOfSeparator = input.indexOf(".");
                }
                // More than two characters after the separator rejects the edit. For example, in
                // "$1.234" the separator is at 2 and the length is 6, and 6 - 2 = 4 > 3.
                boolean extraNumberAfterDot = positionOfSeparator != -1 && input.length() - positionOfSeparator > 3;

                if (extraNumberAfterDot) {
                    // Returning an empty string drops the inserted text, while returning null
                    // accepts the edit unchanged.
                    return "";
                } else if (input.indexOf(currencySymbol) != 0) {
                    return "";
                } else if (input.equals(currencySymbol)) {
                    // The bare symbol is accepted, so the field can hold no digits at all.
                    return null;
                } else {
                    input = input.replace(currencySymbol, "");
                    try {
                        // Text that fails to parse falls through to the final rejection.
                        float value = decimalFormat.parse(input).floatValue();
                        if(isInRange(min, max, value))
                            return null;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            return "";
        }

        private boolean isInRange(float min, float max, float value) {
            // Accepts the bounds in either order, so min 0 and max 200 check 0 <= value <= 200.
            return max > min ? value >= min && value <= max : value >= max && value <= min;
        }
    }

    private class TextWatcherImpl implements TextWatcher {

        private final EditText editText;

        TextWatcherImpl(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!enabled) {
                return;
            }
            // The watcher detaches itself while it rewrites the text, so its own setText calls do
            // not re-enter this method.
            editText.removeTextChangedListener(this);
            int currentSelectionPosition = start + count;

            float currentValue = 0;
            try {
                // A parse failure is logged and reported as 0.
                currentValue = TextUtils.isEmpty(s) ? 0 : decimalFormat.parse(s.toString().replace(currencySymbol, "")).floatValue();
            } catch (ParseException e) {
                Logger.e(e);
            }

            // keep the currency symbol in front of the entered amount
            if (TextUtils.isEmpty(s)) {
                editText.setText(currencySymbol);
                editText.setSelection(1);
            } else if (!s.toString().contains(currencySymbol)) {
                // When the symbol is missing, it is prepended and the cursor moves one place right
                // to stay after the same character.
                editText.setText(String.format("%s%s", currencySymbol, editText.getText().toString()));
                editText.setSelection(editText.getSelectionStart() + 1);
            }

            editText.addTextChangedListener(this);
            // Disabling around the callback lets the listener's seek bar updates rewrite this
            // field without filtering or a nested report.
            disable();
            valueListener.onNewValue(currentValue);
            enable();
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    public interface ValueListener {
        void onNewValue(float value);
    }
}
