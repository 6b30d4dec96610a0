/*
 * Answers a test request with a snapshot of which bet places the dealer and each player hold in
 * the current game model. handleRequest builds a "dealer" entry from the dealer's side bet places
 * and a "players" array with one object per player, keyed "player_" plus the player id. Each
 * player entry carries the main hand's bet place id, when one is set, and the ids of the player's
 * side bet places for the side bet types listed in the "rules" config. The request itself is not
 * read.
 */
package com.bralevo.ngm.games.common.table.card.autotest;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicArray;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.games.common.table.card.context.BjGame;
import com.bralevo.ngm.games.common.table.card.model.config.item.RulesConfig;
import com.bralevo.ngm.games.common.table.card.model.player.BjBetPlace;
import com.bralevo.ngm.games.common.table.card.model.player.Dealer;
import com.bralevo.ngm.games.common.table.card.model.player.Player;
import com.bralevo.ngm.uicore.autotest.TestRequestHandler;

import java.util.Collection;

public class BjGetBetPlacesHandler implements TestRequestHandler {

    @Override
    public JMObject<JMNode> handleRequest(JMObject<JMNode> request) {
        JMObject<JMNode> result = new JMBasicObject<>();
        result.put("dealer", getDealerNode());
        // Players appear in the iteration order of the model's collection, and each is its own
        // single-key object inside the array rather than a key of one shared object.
        Collection<Player> palyers = BjGame.engine().getModel().getPlayers();
        JMArray<JMNode> array = new JMBasicArray<>();
        for (Player player : palyers) {
            JMObject<JMNode> playerNode = new JMBasicObject<>();
            String playerId = "player_" + player.getId();
            playerNode.put(playerId, getPlayerInfo(player));
            array.add(playerNode);
        }
        result.put("players", array);
        return result;
    }

    /**
     * "hand_bet_place" is left out, not written as null, when the main hand has no bet place, so
     * consumers must treat the key as optional.
     */
    protected JMNode getPlayerInfo(Player player) {
        JMObject<JMNode> playerInfo = new JMBasicObject<>();
        if (player.getMainHand().getBetPlace() != null) {
            playerInfo.put("hand_bet_place", player.getMainHand().getBetPlace().getId());
        }
        playerInfo.put("sideBets", getSideBetsNode(player));
        return playerInfo;
    }

    /**
     * Side bet types come from the rules config, so a side bet place of a type not listed there is
     * not reported. Types with no place for this player are skipped, which can leave the array
     * empty.
     */
    protected JMArray<JMNode> getSideBetsNode(Player player) {
        RulesConfig rulesConfig = BjGame.config().getConfigItem("rules");
        JMArray<JMNode> sideBetsArray = new JMBasicArray<>();
        for (String sideBetType : rulesConfig.getSideBetTypes()) {
            JMObject<JMNode> sideBetJson = new JMBasicObject<>();
            BjBetPlace sideBet = player.getSideBetPlace(sideBetType);
            if (sideBet != null) {
                sideBetJson.put(sideBetType, sideBet.getId());
                sideBetsArray.add(sideBetJson);
            }
        }
        return sideBetsArray;
    }

    /**
     * Only ids above -1 are kept, so a place with id -1 is left out. The dealer's ids are added as
     * bare values, not keyed by type as the players' side bets are.
     */
    public JMNode getDealerNode() {
        JMObject<JMNode> dealerNode = new JMBasicObject<>();
        Dealer dealer = BjGame.engine().getModel().getDealer();
        JMArray<JMNode> sideBetsArray = new JMBasicArray<>();
        for (BjBetPlace betPlace : dealer.getSideBetPlaces()) {
            if (betPlace.getId() > -1) {
                sideBetsArray.add(betPlace.getId());
            }
        }
        dealerNode.put("sideBets", sideBetsArray);
        return dealerNode;
    }
}
