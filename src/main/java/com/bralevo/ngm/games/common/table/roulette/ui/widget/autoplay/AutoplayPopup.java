/*
 * Runs a sliding popup where the player picks an autoplay spin count on a slider and starts it.
 * Setup looks up the label, slider and buttons, subscribes to the slider index so the label
 * follows it, and wires start and switch buttons. Pressing start hides the popup and only then
 * hands the chosen count to the Listener. Showing and hiding send UI state requests to the game
 * and report slide-in and slide-out to the Listener, which must be set before the popup is shown
 * or started.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.autoplay;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.games.common.core.context.TextMap;
import com.bralevo.ngm.games.common.table.roulette.project.RouletteGame;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.popup.SlidePopup;
import com.bralevo.ngm.uicore.events.interaction.ClickEvent;
import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.widget.controls.ImageButton;
import com.bralevo.ngm.uicore.widget.controls.Label;
import com.bralevo.utils.binding.listeners.InvalidationListener;
import com.bralevo.utils.binding.properties.IntegerProperty;
import com.bralevo.utils.concurrent.Handler;

public class AutoplayPopup extends SlidePopup {

    protected Label valueLabel;
    protected AutoplaySlider slider;
    protected Listener listener;

    /**
     * Kept as a field so the same instance can be removed from an old slider when setup runs
     * again.
     */
    protected final InvalidationListener<IntegerProperty> sliderListener = new InvalidationListener<IntegerProperty>() {
        @Override
        public void invalidated(IntegerProperty property) {
            updateLabel();
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);

        // Must be looked up before updateLabel runs, since updateLabel writes to it.
        valueLabel = (Label) lookup("value_label");

        // The slider must exist before updateLabel, which reads its value.
        setupSlider();
        setupStartButton();
        updateLabel();
        setupSwitchButton();
    }

    private void setupSwitchButton() {
        ImageButton switchButton = (ImageButton) lookup("switch_button");
        registrations.add(switchButton.setOnClick(new Handler<ClickEvent>() {
            @Override
            public void handle(ClickEvent event) {
                hide();
            }
        }));
    }

    protected void setupSlider() {
        // On a repeated setup this detaches the listener from the previous slider, so the stale
        // slider can no longer rewrite the label.
        if (slider != null) {
            slider.indexProperty().removeListener(sliderListener);
        }
        slider = (AutoplaySlider) lookup("slider");
        slider.indexProperty().addListener(sliderListener);
    }

    protected void setupStartButton() {
        ImageButton startButton = (ImageButton) lookup("start_button");
        registrations.add(startButton.setOnClick(new Handler<ClickEvent>() {
            @Override
            public void handle(ClickEvent event) {
                onStartClicked();
            }
        }));
    }

    protected void onStartClicked() {
        // The start callback runs only once the hide transition completes.
        hide(new Runnable() {
            @Override
            public void run() {
                // The count is read when the hide finishes, not at click time, so it reflects the
                // slider at that moment.
                listener.startAutoplay(slider.getValue());
            }
        });
    }

    protected void updateLabel() {
        // -1 means autoplay runs until a feature is triggered
        if (slider.getValue() == -1) {
            valueLabel.setText(Resources.getText("until_feature"));
        } else {
            // For any value other than -1 the number is formatted into the localized spin-count
            // text.
            valueLabel.setText(TextMap.format("auto_spins_select", slider.getValue().toString()));
        }
    }

    @Override
    protected void onShow() {
        // Sent on every show, before the Listener hears of the slide-in.
        RouletteGame.cp().sendSetUiElementsStateRequest(true, false);
        listener.onAutoplayPopupSlideIn();
    }

    @Override
    protected void onHide() {
        // The UI state request and the animation-finished signal are sent only when no dealing is
        // in progress, but the Listener is told of the slide-out in every case.
        if (notDealing()) {
            RouletteGame.cp().sendSetUiElementsStateRequest(true, true);
            RouletteGame.cp().animationFinished();
        }
        listener.onAutoplayPopupSlideOut();
    }

    public interface Listener {
        void startAutoplay(int spins);

        void onAutoplayPopupSlideIn();

        void onAutoplayPopupSlideOut();
    }
}
