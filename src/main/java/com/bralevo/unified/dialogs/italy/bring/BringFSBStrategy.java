/*
 * Free-spins mode of the bring dialog. The amount is a whole number of free spins, each priced by
 * the model in cents, and the text field is read-only, so only the seek bar changes it. setupUi
 * sizes the seek bar from the spin balance and the allowance still left. onProgressChanged
 * relabels the field as the bar moves. confirmClicked records the slider value and publishes a
 * BringMoneyEvent that carries only the spin count.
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

public class BringFSBStrategy extends BringStrategy {

    public BringFSBStrategy(Context context, ItalyModel model) {
        super(context, model, R.drawable.coins, I18N.get("GAMEUI_IT_BRING_MONEY_FSB_DIALOG_TITLE"));
    }

    @Override
    public void setupUi(SeekBar seekBar, EditText bringToGameTV, TextView yourBalanceTV, Button confirmButton) {
        // The field is display-only in this mode, and no CurrencyRangeValidator is attached,
        // unlike the money modes.
        bringToGameTV.setKeyListener(null);
        bringToGameTV.setCursorVisible(false);
        bringToGameTV.setEnabled(false);
        int sins = (int) model.getBalance().freeSpins;
        int fsbPrice = model.getFsbPrice();

        long bringCentsLeft = 100000 - getBrought();
        // The maximum is the smaller of what the remaining allowance buys and the spin balance.
        // The cast applies to bringCentsLeft before the integer division. For example, with 30000
        // already brought, a price of 10 and 8000 spins, 70000/10 = 7000 and min(7000, 8000) =
        // 7000.
        int maxFreeSpinsToBring = Math.min((int) bringCentsLeft/fsbPrice, sins);

        // The default is as many spins as 50000 cents buys, capped by the maximum: with a price of
        // 10 that is 5000, and min(7000, 5000) = 5000.
        int defaultFreeSpinsToBring = 50000/fsbPrice;
        int freeSpinsToBringDefault = Math.min(maxFreeSpinsToBring, defaultFreeSpinsToBring);

        // Seek bar units are spins directly, and no SeekBarConverter is involved.
        seekBar.setMax(maxFreeSpinsToBring);
        seekBar.setProgress(freeSpinsToBringDefault);

        yourBalanceTV.setText(formatSins(I18N.get("GAMEUI_IT_FREESPINS_BALANCE"), sins));
        bringToGameTV.setText(formatSins(I18N.get("GAMEUI_IT_FREESPINS_BRING"), freeSpinsToBringDefault));
    }

    @Override
    public void onProgressChanged(int progress, TextView bringToGameTV) {
        bringToGameTV.setText(formatSins(I18N.get("GAMEUI_IT_FREESPINS_BRING"), progress));
    }

    @Override
    public boolean confirmClicked(int confirmedSliderValue) {
        setConfirmedSliderValue(confirmedSliderValue);
        // The spin count goes in the third slot and both money slots stay zero.
        bringMoney(0, 0, confirmedSliderValue);
        return true;
    }

    @Override
    public BringMoneyEvent createBringEvent(int confirmedSliderValue) {
        return new BringMoneyEvent(0, 0, confirmedSliderValue);
    }

    @Override
    public void applyModeIcon(ImageView modeIcon, Style s) {
        StyleHelper.applyImageStyle(modeIcon, s.getContentStyle("imageview:free_spins_icon"));
    }

    private String formatSins(String pattern, long sins) {
        // The pattern gets a newline appended before {1} is filled, so the money value of count
        // times price ends up on its own line. For example, 5 spins at 20 cents give 100 cents,
        // shown by formatMoney with two decimals.
        long cents = model.getFsbPrice() * sins;
        return pattern.replace("{0}", String.valueOf(sins)).concat("\n").replace("{1}", formatMoney(cents));
    }

    @Override
    protected EditText inflateBringToGameEditText(LayoutInflater inflater, ViewGroup container) {
        return (EditText)inflater.inflate(R.layout.view_bring_edit_text_fsb, container, false);
    }
}
