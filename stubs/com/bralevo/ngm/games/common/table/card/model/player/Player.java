/*
 * Stand-in for the game framework (headless, no drawing): a player: id, main hand and side bet places by
 * type.
 */
package com.bralevo.ngm.games.common.table.card.model.player;

import java.util.LinkedHashMap;
import java.util.Map;

public class Player {

    private final int id;
    private final Hand mainHand;
    private final Map<String, BjBetPlace> sideBetPlaces = new LinkedHashMap<>();

    public Player(int id, Hand mainHand) {
        this.id = id;
        this.mainHand = mainHand;
    }

    public int getId() {
        return id;
    }

    public Hand getMainHand() {
        return mainHand;
    }

    public BjBetPlace getSideBetPlace(String type) {
        return sideBetPlaces.get(type);
    }

    public void putSideBetPlace(String type, BjBetPlace place) {
        sideBetPlaces.put(type, place);
    }
}
