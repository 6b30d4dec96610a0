/*
 * Real-money mode of the bring dialog, with amounts in cents of the real money balance. setupUi
 * limits the amount to that balance and to what remains of the 100000-cent allowance. It wires a
 * CurrencyRangeValidator so typed amounts move the seek bar, and preselects up to 50000 cents.
 * Confirming stores the slider value and publishes a BringMoneyEvent with the cents in its first
 * slot.
 */
package com.bralevo.unified.dialogs.italy.bring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.dialogs.italy.BringMoneyEvent;
import com.bralevo.unified.commons.dialogs.italy.ItalyModel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.utils.StyleHelper;

public class BringRealMoneyStrategy extends BringStrategy {

    public BringRealMoneyStrategy(Context context, ItalyModel model) {
        super(context, model, R.drawable.coins, I18N.get("GAMEUI_IT_BRING_MONEY_REAL_DIALOG_TITLE"));
    }

    @Override
    public void setupUi(SeekBar seekBar, EditText bringToGameTV, TextView yourBalanceTV, Button confirmButton) {

        // The brought total is narrowed to int here, as are the cap and the seek bar values below.
        int alreadyBrought = (int)getBrought();
        final long realMoneyBalance = model.getBalance().realMoneyBalance;

        // For example, with 10000 brought and a balance of 120000: max(90000, 0) = 90000 and
        // min(90000, 120000) = 90000 cents, so the field accepts 0 to 900.00.
        int maxAmountToBring100th = (int) Math.min(Math.max(100000 - alreadyBrought, 0), realMoneyBalance);

        CurrencyRangeValidator validator = new CurrencyRangeValidator(model.getCurrencySign(),
                0,
                Float.parseFloat(String.valueOf(maxAmountToBring100th / 100f)),
                (newValue) -> {
                    // Converts currency units back to cents, so 12.34 becomes 1234, which the
                    // identity converter uses as the bar position.
                    seekBar.setProgress(Math.round(newValue * 100));
                    // Unlike the game-bonus mode, a zero entry always disables confirm here.
                    confirmButton.setEnabled(newValue != 0);
                });
        validator.handleEditText(bringToGameTV);

        createSeekBarConverter(maxAmountToBring100th);
        seekBar.setMax(seekBarConverter().convertToSeekBarValue(maxAmountToBring100th));

        final int defaultCashToBring = 50000;
        // With the 90000 cap from the example above, the default is 50000 cents.
        final int bringDefault = Math.min(defaultCashToBring, maxAmountToBring100th);

        seekBar.setProgress(seekBarConverter().convertToSeekBarValue(bringDefault));
        bringToGameTV.setText(formatMoney(bringDefault));
        yourBalanceTV.setText(formatMoney(realMoneyBalance));
    }


    @Override
    public void onProgressChanged(int progress, TextView bringToEditText) {
        onProgressChangedForMoney(progress, bringToEditText);
    }

    @Override
    public boolean confirmClicked(int confirmedSliderValue) {
        setConfirmedSliderValue(confirmedSliderValue);
        // Real money cents go in the first slot and the other slots stay zero; createBringEvent
        // builds the same event without emitting it.
        bringMoney(seekBarConverter().convertFromSeekBarValue(confirmedSliderValue), 0, 0);
        return true;
    }

    @Override
    public BringMoneyEvent createBringEvent(int confirmedSliderValue) {
        return new BringMoneyEvent(seekBarConverter().convertFromSeekBarValue(confirmedSliderValue), 0, 0);
    }

    @Override
    public void applyModeIcon(ImageView modeIcon, Style s) {
        StyleHelper.applyImageStyle(modeIcon, s.getContentStyle("imageview:coins_icon"));
    }

    @Override
    protected EditText inflateBringToGameEditText(LayoutInflater inflater, ViewGroup container) {
        return (EditText)inflater.inflate(R.layout.view_bring_edit_text_money, container, false);
    }
}
