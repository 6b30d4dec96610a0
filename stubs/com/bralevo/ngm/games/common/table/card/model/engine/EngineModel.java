/*
 * Stand-in for the game framework (headless, no drawing): the engine's model of a round: players, dealer,
 * hands, bet places, bet limits by type and the golden chips available (value to count). It holds
 * what it is given.
 */
package com.bralevo.ngm.games.common.table.card.model.engine;

import com.bralevo.ngm.games.common.table.card.model.player.BjBetPlace;
import com.bralevo.ngm.games.common.table.card.model.player.Dealer;
import com.bralevo.ngm.games.common.table.card.model.player.Hand;
import com.bralevo.ngm.games.common.table.card.model.player.Player;
import com.bralevo.ngm.games.common.table.card.model.player.Score;
import com.bralevo.ngm.games.common.table.model.BetLimits;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EngineModel {

    private final Map<Integer, Player> players = new LinkedHashMap<>();
    private final Map<Integer, Hand> hands = new HashMap<>();
    private final Map<Integer, BjBetPlace> betPlaces = new LinkedHashMap<>();
    private final Map<String, BetLimits> betLimits = new HashMap<>();
    private final Map<Long, Integer> availableGcMap = new LinkedHashMap<>();
    private Dealer dealer = new Dealer();

    public void addPlayer(Player player) {
        players.put(player.getId(), player);
        addHand(player.getMainHand());
    }

    public void addHand(Hand hand) {
        hands.put(hand.getId(), hand);
        if (hand.getBetPlace() != null) {
            addBetPlace(hand.getBetPlace());
        }
    }

    public void addBetPlace(BjBetPlace place) {
        betPlaces.put(place.getId(), place);
    }

    public Collection<Player> getPlayers() {
        return players.values();
    }

    public Player getPlayer(int id) {
        return players.get(id);
    }

    public Hand getHand(int id) {
        return hands.get(id);
    }

    public Score getScore(int handId) {
        return hands.get(handId).getScore();
    }

    public Dealer getDealer() {
        return dealer;
    }

    public void setDealer(Dealer dealer) {
        this.dealer = dealer;
    }

    public Map<Integer, BjBetPlace> getBetPlacesMap() {
        return betPlaces;
    }

    public BjBetPlace getBetPlace(int id) {
        return betPlaces.get(id);
    }

    public BetLimits getBetLimits(String type) {
        return betLimits.get(type);
    }

    public void setBetLimits(String type, BetLimits limits) {
        betLimits.put(type, limits);
    }

    public Map<Long, Integer> getAvailableGcMap() {
        return availableGcMap;
    }
}
