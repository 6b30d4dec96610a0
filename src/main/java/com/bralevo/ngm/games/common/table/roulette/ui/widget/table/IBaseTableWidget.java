package com.bralevo.ngm.games.common.table.roulette.ui.widget.table;

import com.bralevo.ngm.games.common.table.roulette.model.common.bet.BetPlace;

import java.util.List;

/**
 * A betting table: shows the bets of the engine's bet places.
 */
public interface IBaseTableWidget {

    void update();

    void showSelectedPlace();

    void hideSelectedPlace();

    void showPlaceLimits(List<BetPlace> invalidBetPlaces);

    void clearChips();
}
