/*
 * Declares the table scene's view, which exposes the bet place widgets as a list under the JMM key
 * shown.
 */
package com.bralevo.ngm.games.common.table.card.ui.stage.view;

import com.bralevo.ngm.games.common.table.card.ui.widget.BjBetPlaceWidget;
import com.bralevo.ngm.uicore.stage.views.JMM;
import com.bralevo.ngm.uicore.stage.views.View;

import java.util.List;

/**
 * The widgets of the table scene.
 */
public interface BjView extends View {

    @JMM("@bet_places")
    List<BjBetPlaceWidget> betPlaces();
}
