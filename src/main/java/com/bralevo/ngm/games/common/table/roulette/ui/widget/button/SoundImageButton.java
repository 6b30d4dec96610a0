/*
 * Adds a click sound to the pane image button. A default "button_click" sound is loaded at
 * construction, and a "click_sound" key in the config can replace it. Each gesture first runs its
 * own click recognition and plays the sound before the inherited gesture handling proceeds.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.button;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.games.common.table.roulette.audio.RouletteSound;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.events.manager.gestures.ClickGestureRecognizer;
import com.bralevo.ngm.uicore.events.manager.gestures.GestureRecognizer;
import com.bralevo.ngm.uicore.media.Sound;

import java.util.List;

public class SoundImageButton extends PaneImageButton {

    protected static final String ID_BUTTON_CLICK = "button_click";
    protected static final String KEY_CLICK_SOUND = "click_sound";

    /**
     * Assigned by the field initializer, before setup runs, so every instance starts with the
     * default sound.
     */
    protected Sound clickSound = getSound(ID_BUTTON_CLICK);

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        if (cfg.contains(KEY_CLICK_SOUND)) {
            // If the configured id yields null, the check below skips playback rather than falling
            // back to the default.
            clickSound = getSound(cfg.getString(KEY_CLICK_SOUND));
        }
    }

    protected Sound getSound(String soundId) {
        return RouletteSound.getSound(soundId);
    }

    @Override
    protected void proceedGesture(List<IPoint2D> points) {
        // The sound is decided before the superclass handles the gesture, so it plays before any
        // click handlers run.
        checkAndPlaySound(points);
        super.proceedGesture(points);
    }

    // Plays the click sound only when the gesture is recognized as a click on an enabled button
    protected void checkAndPlaySound(List<IPoint2D> points) {
        GestureRecognizer recognizer = ClickGestureRecognizer.getInstance();
        // A non-null result from the recognizer means the points form a click; it is evaluated
        // separately from the inherited gesture handling.
        if (!isDisabled() && recognizer.execute(this, points) != null && clickSound != null) {
            clickSound.play();
        }
    }
}
