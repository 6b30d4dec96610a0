/*
 * Stand-in for the game framework (headless, no drawing): the neighbours bet table: the place under the
 * pointer is selected and can be shown highlighted.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.table.neighbor;

import com.bralevo.ngm.games.common.table.roulette.project.RouletteGame;
import com.bralevo.ngm.uicore.events.interaction.InteractionEvent;
import com.bralevo.ngm.uicore.widget.parents.Pane;

public class NeighborsWidget extends Pane {

    protected final RouletteGame.Config config = RouletteGame.config();
    protected Object currentPlaceConfig;
    protected float selectedX = -1;
    protected float selectedY = -1;
    protected boolean selectedShown;

    protected void selectPlace(InteractionEvent event) {
        selectedX = event.x();
        selectedY = event.y();
    }

    public void showSelectedPlace() {
        selectedShown = true;
    }

    public void hideSelectedPlace() {
        selectedShown = false;
    }

    public boolean isSelectedPlaceShown() {
        return selectedShown;
    }
}
