/*
 * Game-bonus mode of the bring dialog, working in cents of the game bonus balance. setupUi caps
 * the amount by that balance and by what is left of the 100000-cent allowance after earlier
 * brings. It links a CurrencyRangeValidator on the text field to the seek bar and preselects up to
 * 50000 cents. Slider moves rewrite the field through the shared money formatter, and confirming
 * publishes a BringMoneyEvent whose second slot holds the chosen cents.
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

public class BringGameBonusesStrategy extends BringStrategy {

    public BringGameBonusesStrategy(Context context, ItalyModel model) {
        super(context, model, R.drawable.coins, I18N.get("GAMEUI_IT_BRING_MONEY_BONUS_DIALOG_TITLE"));
    }

    @Override
    public void setupUi(SeekBar seekBar, EditText bringToGameTV, TextView yourBalanceTV, Button confirmButton) {

        final long gameBonusBalance = model.getBalance().gameBonusBalance;

        long alreadyBrought = getBrought();
        // The remainder is clamped at zero once the allowance is used up. For example, with 80000
        // brought and a balance of 50000: max(20000, 0) = 20000 and min(20000, 50000) = 20000, so
        // the field accepts up to 200.00.
        long canBring = Math.min(Math.max(100000 - alreadyBrought, 0), gameBonusBalance);

        CurrencyRangeValidator validator = new CurrencyRangeValidator(model.getCurrencySign(),
                0,
                Float.parseFloat(String.valueOf(canBring / 100f)),
                (newValue) -> {
                    // Typed values are in currency units, so multiplying by 100 and rounding gives
                    // cents, which the identity converter uses directly as the bar position.
                    seekBar.setProgress(Math.round(newValue * 100));
                    // A zero entry keeps confirm enabled only when getBrought() is exactly 100000,
                    // that is, when the allowance is fully used.
                    boolean everythingAlreadyBrought = 100000 - getBrought() == 0;
                    confirmButton.setEnabled(everythingAlreadyBrought || newValue != 0);
                });
        validator.handleEditText(bringToGameTV);

        int canBringInt = (int)canBring;

        createSeekBarConverter(canBringInt);
        seekBar.setMax(seekBarConverter().convertToSeekBarValue(canBringInt));

        final int defaultBonusesBring = 50000;
        // Preselect 50000 cents, or the cap if it is lower; in the example above that gives 20000.
        final int bringDefault = Math.min(defaultBonusesBring, canBringInt);

        seekBar.setProgress(seekBarConverter().convertToSeekBarValue(bringDefault));
        bringToGameTV.setText(formatMoney(bringDefault));
        yourBalanceTV.setText(formatMoney(gameBonusBalance));
    }

    @Override
    public void onProgressChanged(int progress, TextView bringToGameTV) {
        onProgressChangedForMoney(progress, bringToGameTV);
    }

    @Override
    public boolean confirmClicked(int confirmedSliderValue) {
        setConfirmedSliderValue(confirmedSliderValue);
        // The value is stored before publishing, and the bonus cents go in the second event slot
        // with the other slots zero.
        bringMoney(0, seekBarConverter().convertFromSeekBarValue(confirmedSliderValue), 0);
        return true;
    }

    @Override
    public BringMoneyEvent createBringEvent(int confirmedSliderValue) {
        // Builds the same event as confirmClicked, without storing the slider value or emitting
        // anything.
        SeekBarConverter converter = seekBarConverter();
        return new BringMoneyEvent(0, converter.convertFromSeekBarValue(confirmedSliderValue), 0);
    }

    @Override
    public void applyModeIcon(ImageView modeIcon, Style s) {
        StyleHelper.applyImageStyle(modeIcon, s.getContentStyle("imageview:game_bonus_icon"));
    }

    @Override
    protected EditText inflateBringToGameEditText(LayoutInflater inflater, ViewGroup container) {
        return (EditText)inflater.inflate(R.layout.view_bring_edit_text_money, container, false);
    }
}
