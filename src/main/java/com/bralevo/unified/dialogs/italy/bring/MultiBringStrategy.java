/*
 * Runs a chain of bring dialogs, one per wrapped strategy in constructor order, and keeps an index
 * to the one on screen; UI setup, icons, titles and slider handling go to that strategy. Each
 * confirm adds that step's real cents, bonus cents and FSB count to a running combined event. Only
 * the last step publishes the total, and only when it is non-zero. The navigation methods move the
 * index and return this same object, so the caller keeps talking to the wrapper, and getBrought
 * adds the total gathered so far to the model's amount.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bring strategy which uses other strategies for actual exchange money event creation.
 */
public class MultiBringStrategy extends BringStrategy {

    /**
     * Running total of the confirmed steps; it starts at zero and is replaced by a new event on
     * each confirm or back step.
     */
    private BringMoneyEvent combinedEvent = new BringMoneyEvent(0L, 0L, 0);

    /**
     * Strategies in dialog order; currentStrategy indexes into this list.
     */
    private final List<BringStrategy> strategies = new ArrayList<>();

    /**
     * Index of the dialog on screen, starting at 0. The next and previous methods change it with
     * no bounds check, so callers test hasNextDialog or hasPrevDialog first, or current() will
     * throw.
     */
    private int currentStrategy;

    public MultiBringStrategy(Context context, ItalyModel model, BringStrategy... strategies) {
        super(context, model, -1, "");

        this.strategies.addAll(Arrays.asList(strategies));

        // register this instance as the shared parent of every wrapped strategy
        for (BringStrategy strategy : strategies) {
            strategy.setSharedParentStrategy(this);
        }
    }

    @Override
    public boolean hasNextDialog() {
        // With three strategies, indices 0 and 1 have a next dialog, while index 2, the last, does
        // not.
        return currentStrategy < strategies.size() - 1;
    }

    @Override
    public boolean hasPrevDialog() {
        return currentStrategy > 0;
    }

    @Override
    public BringStrategy nextStrategy() {
        currentStrategy++;
        return this;
    }

    @Override
    public BringStrategy prevStrategy() {
        currentStrategy--;
        return this;
    }

    @Override
    public BringStrategy nextStrategyWithNoShift() {
        // Looks at the neighbouring strategy without moving the index, and returns null on the
        // last dialog.
        return currentStrategy >= strategies.size() - 1 ? null : strategies.get(currentStrategy + 1);
    }

    @Override
    public BringStrategy prevStrategyWithNoShift() {
        // Mirror of the forward lookup: null on the first dialog.
        return currentStrategy <= 0 ? null : strategies.get(currentStrategy - 1);
    }

    @Override
    public void setupUi(SeekBar seekBar, EditText bringToGameTV, TextView yourBalanceTV, Button confirmButton) {
        current().setupUi(seekBar, bringToGameTV, yourBalanceTV, confirmButton);
    }

    @Override
    public void applyModeIcon(ImageView modeIcon, Style styleConfig) {
        current().applyModeIcon(modeIcon, styleConfig);
    }

    @Override
    public void applyButtonsLabels(Button cancelButton, Button confirmButton) {
        // Base labels are set first and then overridden: Back on every step after the first, Next
        // on every step before the last. Only the last step keeps the base confirm label.
        super.applyButtonsLabels(cancelButton, confirmButton);
        if (hasPrevDialog()) {
            cancelButton.setText(I18N.get("GAMEUI_IT_BUTTON_BACK"));
        }
        if (hasNextDialog()) {
            confirmButton.setText(I18N.get("GAMEUI_IT_BUTTON_NEXT"));
        }
    }

    @Override
    public void onProgressChanged(int progress, TextView bringToGameTV) {
        current().onProgressChanged(progress, bringToGameTV);
    }

    @Override
    public boolean confirmClicked(int sliderValue) {
        // we remember what value user set for our current strategy
        current().setConfirmedSliderValue(sliderValue);

        // Example: confirming 500 real cents on step one and then 3 FSB on step two leaves the
        // combined event at 500 real, 0 bonus and 3 FSB.
        BringMoneyEvent newEvent = current().createBringEvent(sliderValue);
        // remember what we've got going from that dialog
        // and add it to what we already have
        combinedEvent = new BringMoneyEvent(
                combinedEvent.realCents + newEvent.realCents,
                combinedEvent.bonusCents + newEvent.bonusCents,
                combinedEvent.fsbCount + newEvent.fsbCount);

        // Not the last step: nothing is published yet, and true lets the caller move on.
        if (hasNextDialog()) {
            return true;

        } else if (combinedEvent.realCents != 0 || combinedEvent.bonusCents != 0 || combinedEvent.fsbCount != 0) {
            // we send already combined event when all dialogs were processed
            bringMoneyEventPublishSubject.onNext(combinedEvent);
            return true;

        } else {
            // Last step with an all-zero total: nothing is published and false is returned.
            return false;
        }
    }

    @Override
    public void onCancelClicked() {
        // clear what the previous strategy contributed, as it is going to be shown again
        if (hasPrevDialog()) {
            // The index is not moved here; only the previous step's share of the total is zeroed.
            BringStrategy prev = strategies.get(currentStrategy - 1);
            // The field that is cleared depends on the previous strategy's class; any other type
            // leaves the total as it is.
            if (prev instanceof BringRealMoneyStrategy) {
                combinedEvent = new BringMoneyEvent(0L, combinedEvent.bonusCents, combinedEvent.fsbCount);
            } else if (prev instanceof BringGameBonusesStrategy) {
                combinedEvent = new BringMoneyEvent(combinedEvent.realCents, 0L, combinedEvent.fsbCount);
            } else if (prev instanceof BringFSBStrategy) {
                combinedEvent = new BringMoneyEvent(combinedEvent.realCents, combinedEvent.bonusCents, 0);
            }
        } else {
            // cancel on the first dialog ends the bring: publish the cancel as a single dialog does
            super.onCancelClicked();
        }
    }

    @Override
    public BringMoneyEvent createBringEvent(int bringValue) {
        // Delegates without touching the combined total; only confirmClicked accumulates.
        return current().createBringEvent(bringValue);
    }

    @Override
    protected EditText inflateBringToGameEditText(LayoutInflater inflater, ViewGroup bringToGamePlaceholder) {
        return current().inflateBringToGameEditText(inflater, bringToGamePlaceholder);
    }

    @Override
    public int iconId() {
        return current().iconId();
    }

    @Override
    public String dialogTitle() {
        return current().dialogTitle();
    }

    private BringStrategy current() {
        // Throws IndexOutOfBoundsException once the index has been moved past either end.
        return strategies.get(currentStrategy);
    }

    @Override
    public long getBrought() {
        // Example: 500 real cents and 200 bonus cents plus 3 FSB at a price of 100 give 1000,
        // which is added to what the model already reports.
        long thisCycleAmount =
                combinedEvent.realCents + combinedEvent.bonusCents + combinedEvent.fsbCount * model.getFsbPrice();

        return model.getBrought() + thisCycleAmount;
    }
}
