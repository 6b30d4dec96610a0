/*
 * Reports details of one blackjack bet place, chosen by the request's "betPlaceId". handleRequest
 * caches the model's bet place map and gathers widgets of the "@bet_places" group from the current
 * scene, the backstage when present, and each overlay. It hands the first widget whose bet id
 * matches to process. process finds the model bet place with the same id and writes a "betPlace"
 * object holding its id, the widget id as type, [min, max] limits, the bet amounts and the
 * widget's scene centre. When no widget or model place matches, the result stays empty.
 */
package com.bralevo.ngm.games.common.table.card.autotest;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicArray;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.games.common.table.card.context.BjGame;
import com.bralevo.ngm.games.common.table.card.model.player.BjBetPlace;
import com.bralevo.ngm.games.common.table.card.ui.widget.BjBetPlaceWidget;
import com.bralevo.ngm.games.common.table.model.BetLimits;
import com.bralevo.ngm.games.common.table.roulette.model.common.bet.BetUnit;
import com.bralevo.ngm.uicore.autotest.handlers.LookupAndActHandler;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Point2D;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.stage.Scene;
import com.bralevo.ngm.uicore.widget.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetBetPlaceInfoHandler extends LookupAndActHandler<Widget> {

    private static final String BET_PLACE_ID = "betPlaceId";

    /**
     * Assigned at the start of each handleRequest and read by process, so process depends on
     * handleRequest having run first on the same instance.
     */
    Map<Integer, BjBetPlace> betPlaceMap;

    @Override
    public JMObject<JMNode> handleRequest(JMObject<JMNode> request) {
        betPlaceMap = BjGame.engine().getModel().getBetPlacesMap();
        JMObject<JMNode> result = new JMBasicObject<>();
        List<BjBetPlaceWidget> widgets = new ArrayList<>();
        // The enhanced for loop below casts every collected element to BjBetPlaceWidget, so each
        // group member must be that type.
        widgets.addAll(Stage.getCurrentScene().lookupAll("@bet_places"));
        Scene backstage = Stage.getBackstage();
        if (backstage != null) {
            widgets.addAll(backstage.lookupAll("@bet_places"));
        }
        for (Scene scene : Stage.getOverlays()) {
            widgets.addAll(scene.lookupAll("@bet_places"));
        }
        // The search order is current scene, then backstage, then overlays, so if two widgets
        // carry the same bet id, the one found first wins.
        int betPlaceId = request.getInt(BET_PLACE_ID);
        if (!widgets.isEmpty()) {
            for (BjBetPlaceWidget widget : widgets) {
                if (widget.getBetId() == betPlaceId) {
                    process(widget, request, result);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected void process(Widget widget, JMObject<JMNode> request, JMObject<JMNode> result) {
        // Compares ids over the map values rather than looking up by key, so the match is on the
        // bet place's own id. With no match nothing is written.
        for(BjBetPlace bjBetPlace : betPlaceMap.values()) {
            if (bjBetPlace.getId() == ((BjBetPlaceWidget) widget).getBetId()) {
                result.put("betPlace", getBetPlaceNode(bjBetPlace, (BjBetPlaceWidget) widget));
                break;
            }
        }
    }

    protected JMObject<JMNode> getBetPlaceNode(BjBetPlace betPlace, BjBetPlaceWidget widget) {
        JMObject<JMNode> placeNode = new JMBasicObject<>();
        placeNode.put("id", betPlace.getId());
        placeNode.put("type", widget.getId());
        placeNode.put("limits", getLimitsNode(betPlace.getBetLimits()));
        placeNode.put("bet", getBetNode(betPlace.getBetUnit()));
        IPoint2D position = widget.localToScene(Point2D.ZERO);
        // Centre in scene space: a widget at (200, 300) sized 80 by 40 gives (240, 320).
        Point2D centerPosition = new Point2D(position.x() + widget.width() / 2, position.y() + widget.height() / 2);
        placeNode.put("x", centerPosition.x());
        placeNode.put("y", centerPosition.y());
        return placeNode;
    }

    /**
     * Two-element array in the order [min, max].
     */
    protected JMArray<JMNode> getLimitsNode(BetLimits betLimits) {
        JMArray<JMNode> array = new JMBasicArray<>();
        array.add(betLimits.getMin());
        array.add(betLimits.getMax());
        return array;
    }

    /**
     * Copies the bet unit's total, regular and golden amounts as read. No relation between them is
     * computed here.
     */
    protected JMObject<JMNode> getBetNode(BetUnit betUnit) {
        JMObject<JMNode> betNode = new JMBasicObject<>();
        betNode.put("total", betUnit.getTotalBet());
        betNode.put("regular", betUnit.getRegularBet());
        betNode.put("golden", betUnit.getGoldenBet());
        return betNode;
    }
}
