package com.bralevo.ngm.games.common.table.roulette.ui.stage.view;

import com.bralevo.ngm.uicore.stage.views.View;

/**
 * The widgets every roulette scene has.
 */
public interface BaseRouletteView extends View {
}
