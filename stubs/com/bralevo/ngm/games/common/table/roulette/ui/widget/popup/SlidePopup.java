/*
 * Stand-in for the game framework (headless, no drawing): a popup that slides in and out (at once,
 * headless); onShow and onHide tell the subclass.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.popup;

import com.bralevo.ngm.games.common.table.roulette.project.RouletteGame;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.parents.Pane;

import java.util.ArrayList;
import java.util.List;

public class SlidePopup extends Pane {

    protected final List<Widget.Registration> registrations = new ArrayList<>();
    private boolean shown;

    public boolean isShown() {
        return shown;
    }

    public void show() {
        shown = true;
        setVisible(true);
        onShow();
    }

    public void hide() {
        hide(null);
    }

    public void hide(Runnable onHidden) {
        shown = false;
        setVisible(false);
        onHide();
        if (onHidden != null) {
            onHidden.run();
        }
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected boolean notDealing() {
        return !RouletteGame.isDealing();
    }
}
