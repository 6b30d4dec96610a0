/*
 * Reports the chip values a test can bet with. "regular" is the list of coin sizes. "golden" maps
 * each golden chip value, as a string key, to the integer the engine model holds for it. The
 * request is not read.
 */
package com.bralevo.ngm.games.common.table.card.autotest;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicArray;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.games.common.core.context.GameContext;
import com.bralevo.ngm.games.common.table.card.context.BjGame;
import com.bralevo.ngm.uicore.autotest.TestRequestHandler;

import java.util.List;
import java.util.Map;

public class GetChipsHandler implements TestRequestHandler {

    @Override
    public JMObject<JMNode> handleRequest(JMObject<JMNode> request) {

        JMObject<JMNode> result = new JMBasicObject<>();
        result.put("regular", getRegularChips());
        result.put("golden", getGoldenChipsMap());
        return result;
    }

    protected JMArray<JMObject> getRegularChips() {
        JMArray<JMObject> resultArray = new JMBasicArray<>();
        // Values keep the order in which getCoinSizes returns them.
        for(Long coinSize : getCoinSizes()) {
            resultArray.add(coinSize);
        }
        return resultArray;
    }

    protected JMObject<JMNode> getGoldenChipsMap() {
        JMObject<JMNode> result = new JMBasicObject<>();
        Map<Long, Integer> gcMap = BjGame.engine().getModel().getAvailableGcMap();
        for (Map.Entry<Long, Integer> entry : gcMap.entrySet()) {
            // Long keys are turned into strings because object keys are put as strings. Entry
            // order follows the map's entry set iteration.
            result.put(entry.getKey().toString(), entry.getValue());
        }
        return result;
    }
    /**
     * In offline mode coin sizes come from the game config, otherwise from the limits context.
     */
    public List<Long> getCoinSizes() {
        return GameContext.user().isOfflineMode() ? GameContext.config().getCoinSizes() : GameContext.limits().getCoinSizes();
    }
}
