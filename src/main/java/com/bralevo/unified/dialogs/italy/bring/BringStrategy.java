/*
 * Base class of the bring dialog modes. It holds the model, icon and title, and turns a confirmed
 * or cancelled choice into BringMoneyEvents on a PublishSubject, which callers subscribe to
 * through getBringMoneyEventObservable. Subclasses fill the seek bar, edit text and balance label
 * in setupUi, and map slider values to amounts through a SeekBarConverter. The amount already
 * brought is read up a chain of parent strategies down to the model, so linked modes see one
 * shared total. The navigation methods default to no neighbours.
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
import com.bralevo.unified.commons.dialogs.italy.BringMoneyEvent;
import com.bralevo.unified.commons.dialogs.italy.ItalyModel;
import com.bralevo.unified.commons.localization.I18N;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class BringStrategy {

    private final int iconId;
    private final String title;
    private SeekBarConverter converter;
    private BringStrategy sharedParentStrategy; // parent strategy the brought amount is taken from

    protected final Context context;
    protected final ItalyModel model;
    /**
     * A PublishSubject only delivers events emitted after subscription, so the observable must be
     * subscribed before the user can confirm or cancel.
     */
    protected final PublishSubject<BringMoneyEvent> bringMoneyEventPublishSubject = PublishSubject.create();

    private int confirmedSliderValue; // read by neighbouring strategies in canSetMinValue()

    protected BringStrategy(Context context, ItalyModel model, int iconId, String title) {
        this.context = context;
        this.model = model;
        this.iconId = iconId;
        this.title = title;
    }

    void setSharedParentStrategy(BringStrategy sharedParentStrategy) {
        this.sharedParentStrategy = sharedParentStrategy;
    }

    public int iconId() {
        return iconId;
    }

    public String dialogTitle() {
        return title;
    }

    /**
     * By default there are no neighbouring dialogs, so canSetMinValue() below returns false unless
     * a subclass overrides these methods.
     */
    public boolean hasNextDialog() {
        return false;
    }

    public boolean hasPrevDialog() {
        return false;
    }

    public BringStrategy nextStrategy() {
        return null;
    }

    public BringStrategy prevStrategy() {
        return null;
    }

    public BringStrategy nextStrategyWithNoShift() {
        return null;
    }

    public BringStrategy prevStrategyWithNoShift() {
        return null;
    }

    public String getAamsCode() {
        return model.getAamsCode();
    }

    public String getRopCode() {
        return model.getRopCode();
    }

    public String getRopDate() {
        return model.getRopDate();
    }

    public void setConfirmedSliderValue(int confirmedSliderValue) {
        this.confirmedSliderValue = confirmedSliderValue;
    }

    public boolean canSetMinValue() {
        // True when the previous strategy without shift has a positive confirmed slider value, or
        // whenever a next strategy without shift exists.
        return (prevStrategyWithNoShift() != null && prevStrategyWithNoShift().confirmedSliderValue > 0)
                || nextStrategyWithNoShift() != null;
    }

    public String formatMoney(long cashInCents) {
        // Divides cents by 100 and prints two decimals after the currency sign, so 12345 gives the
        // sign then 123.45; the decimal separator follows the default locale.
        return String.format("%1$s%2$.02f", model.getCurrencySign(), (cashInCents / 100f));
    }

    public void onCancelClicked() {
        // A first slot of -1 marks a cancellation rather than an amount.
        this.bringMoneyEventPublishSubject.onNext(new BringMoneyEvent(-1, 0, 0));
    }

    public Observable<BringMoneyEvent> getBringMoneyEventObservable() {
        return bringMoneyEventPublishSubject;
    }

    public void applyButtonsLabels(Button cancelButton, Button confirmButton) {
        cancelButton.setText(I18N.get("GAMEUI_IT_BUTTON_CANCEL"));
        confirmButton.setText(I18N.get("GAMEUI_IT_BUTTON_CONFIRM"));
    }

    protected void bringMoney(long realMoneyCents, long gameBonusesCents, int freeSpinsCount) {
        BringMoneyEvent event = new BringMoneyEvent(realMoneyCents, gameBonusesCents, freeSpinsCount);
        bringMoneyEventPublishSubject.onNext(event);
    }

    void onProgressChangedForMoney(int progress, TextView bringToEditText) {
        // A zero amount shows only the currency sign instead of a formatted 0.00.
        int cents = seekBarConverter().convertFromSeekBarValue(progress);
        if (cents == 0) {
            bringToEditText.setText(model.getCurrencySign());
        } else {
            bringToEditText.setText(formatMoney(cents));
        }
    }

    protected void createSeekBarConverter(int maxValue) {
        // Both this converter and the fallback below give the identity mapping, so seek bar
        // positions equal cents.
        converter = new SmallValuesSeekBarConverter();
    }

    protected SeekBarConverter seekBarConverter() {
        if (converter == null) {
            // Without an earlier createSeekBarConverter call, a fresh identity converter is
            // returned on each call, with the same results.
            return new SmallValuesSeekBarConverter();
        }

        return converter;
    }

    public long getBrought() {
        // Walks up the parent chain, and the root strategy reads the total from the model.
        if (sharedParentStrategy != null) {
            return sharedParentStrategy.getBrought();
        } else
            return model.getBrought();
    }

    public abstract void setupUi(SeekBar seekBarView, EditText bringToEditText, TextView yourBalanceTV, Button confirmButton);
    public abstract void onProgressChanged(int newValue, TextView bringToEditText);
    public abstract boolean confirmClicked(int confirmedSliderValue);
    protected abstract EditText inflateBringToGameEditText(LayoutInflater inflater, ViewGroup container);
    public abstract BringMoneyEvent createBringEvent(int confirmedSliderValue);
    public abstract void applyModeIcon(ImageView modeIcon, Style s);

    /**
     * Maps between amounts and seek bar positions; the two methods must be inverses for a
     * confirmed slider value to map back to the amount shown.
     */
    interface SeekBarConverter {
        int convertToSeekBarValue(int real);
        int convertFromSeekBarValue(int fromSeekBar);
    }

    private static class SmallValuesSeekBarConverter implements SeekBarConverter {

        @Override
        public int convertToSeekBarValue(int real) {
            return real;
        }

        @Override
        public int convertFromSeekBarValue(int fromSeekBar) {
            return fromSeekBar;
        }
    }
}
