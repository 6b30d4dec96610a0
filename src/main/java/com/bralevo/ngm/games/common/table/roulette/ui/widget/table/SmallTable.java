/*
 * Keeps a map from integer bet-place id to each child BetPlaceWidget found by the "@bet_places"
 * selector. On update it copies each engine bet place's bet unit to the widget with the same id.
 * setup must run before update, because the map is filled only there. The selection, limit and
 * chip methods do nothing in this table.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.table;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.games.common.table.roulette.model.common.bet.BetPlace;
import com.bralevo.ngm.games.common.table.roulette.project.RouletteGame;
import com.bralevo.ngm.uicore.widget.parents.Panel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmallTable extends Panel implements IBaseTableWidget {

    protected static final String BET_PLACES_SELECTOR = "@bet_places";

    /**
     * The engine's bet place map is read once, when the widget is constructed.
     */
    protected final Map<Integer, BetPlace> betPlacesMap = RouletteGame.engine().getBetPlacesMap();
    protected final Map<Integer, BetPlaceWidget> betPlaceWidgetsMap = new HashMap<>();

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        // Clearing first lets setup run again without keeping widgets from an earlier
        // configuration.
        betPlaceWidgetsMap.clear();
        List<BetPlaceWidget> betPlaceWidgets = lookupAll(BET_PLACES_SELECTOR);
        for (BetPlaceWidget placeWidget : betPlaceWidgets) {
            // Widget ids must be integer strings matching BetPlace ids, or parseInt throws
            // NumberFormatException. Duplicate ids keep the last widget found.
            betPlaceWidgetsMap.put(Integer.parseInt(placeWidget.getId()), placeWidget);
        }
    }

    @Override
    public void update() {
        for (BetPlace betPlace : betPlacesMap.values()) {
            // Every bet place id in the engine map needs a widget with that id, because get
            // returns null for an unknown id.
            BetPlaceWidget betPlaceWidget = betPlaceWidgetsMap.get(betPlace.getId());
            betPlaceWidget.setBet(betPlace.getBetUnit());
        }
    }

    @Override
    public void showSelectedPlace() {
    }

    @Override
    public void hideSelectedPlace() {
    }

    @Override
    public void showPlaceLimits(List<BetPlace> invalidBetPlaces) {
    }

    @Override
    public void clearChips() {
    }

    public Map<Integer, BetPlaceWidget> getBetPlaceWidgetsMap() {
        return betPlaceWidgetsMap;
    }

    public BetPlaceWidget getBetPlaceWidget(int betPlaceId) {
        return betPlaceWidgetsMap.get(betPlaceId);
    }
}
