/*
 * Returns the minimum and maximum bet limits for the main bet and for each side bet type in the
 * "rules" config item. The result is one object keyed by bet type, whose values are [min, max]
 * arrays. The request is not read.
 */
package com.bralevo.ngm.games.common.table.card.autotest;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicArray;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.games.common.table.card.context.BjGame;
import com.bralevo.ngm.games.common.table.card.model.config.item.RulesConfig;
import com.bralevo.ngm.games.common.table.card.model.engine.EngineModel;
import com.bralevo.ngm.games.common.table.model.BetLimits;
import com.bralevo.ngm.uicore.autotest.TestRequestHandler;

public class GetGameLimitsHandler implements TestRequestHandler {

    @Override
    public JMObject<JMNode> handleRequest(JMObject<JMNode> request) {
        JMObject<JMNode> result = new JMBasicObject<>();
        RulesConfig rulesConfig = BjGame.config().getConfigItem("rules");
        EngineModel engineModel = BjGame.engine().getModel();
        result.put("main", getLimitsNode(engineModel.getBetLimits("main")));
        // One entry per configured side bet type. The same string is used both to look up the
        // limits in the engine model and as the result key.
        for (String sideBetType : rulesConfig.getSideBetTypes()) {
            result.put(sideBetType, getLimitsNode(engineModel.getBetLimits(sideBetType)));
        }
        return result;
    }

    /**
     * Same [min, max] layout as GetBetPlaceInfoHandler.getLimitsNode.
     */
    protected JMArray<JMNode> getLimitsNode(BetLimits betLimits) {
        JMArray<JMNode> array = new JMBasicArray<>();
        array.add(betLimits.getMin());
        array.add(betLimits.getMax());
        return array;
    }
}
