/*
 * Lists the visible buttons of the "@action_buttons" group inside the active state of a
 * multi-state panel. handleRequest resolves the container as GetActionButtonHandler does and
 * filters the group by visibility. It returns an object keyed "button_0", "button_1" and so on in
 * lookup order, or an empty object when none are visible.
 */
package com.bralevo.ngm.games.common.table.card.autotest;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.RouletteMultiStatePanel;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.button.ActionButton;
import com.bralevo.ngm.uicore.autotest.TestRequestHandler;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Point2D;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.widget.ParentWidget;
import com.bralevo.ngm.uicore.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public class GetActiveButtonsHandler implements TestRequestHandler {

    @Override
    public JMObject<JMNode> handleRequest(JMObject<JMNode> request) {

        ParentWidget parent = findContainer(request.getString("container", "buttons_container"));
        List<ActionButton> activeButtons = findActiveButtons(parent, "@action_buttons");

        return !activeButtons.isEmpty() ? getResult(activeButtons) : new JMBasicObject<>();
    }

    /**
     * The named widget must be a RouletteMultiStatePanel whose current state content is a
     * ParentWidget, or the casts throw.
     */
    protected ParentWidget findContainer(String parentId) {
        RouletteMultiStatePanel multiState = (RouletteMultiStatePanel) Stage.getCurrentScene().lookup(parentId);
        String activeState = multiState.getState();
        return (ParentWidget) multiState.getStateContent(activeState);
    }

    /**
     * Hidden members are dropped. Each visible member is cast to ActionButton, so the group is
     * expected to hold only that type.
     */
    protected List<ActionButton> findActiveButtons(ParentWidget activePanel, String group) {
        List<ActionButton> result = new ArrayList<>();
        List<Widget> activeButtons = activePanel.lookupAll(group);
        for (Widget widget : activeButtons) {
            if (widget.isVisible()) {
                result.add((ActionButton) widget);
            }
        }
        return result;
    }

    /**
     * x and y point at the button's centre so a test can click there. For example, a button at
     * scene (100, 40) sized 60 by 20 reports (130, 50). Key suffixes are list indexes, so they run
     * 0, 1, 2 with no gaps.
     */
    protected JMObject<JMNode> getResult(List<ActionButton> buttons) {
        JMObject<JMNode> result = new JMBasicObject<>();
        for (int i = 0; i < buttons.size(); i++) {
            ActionButton button = buttons.get(i);
            JMObject<JMNode> buttonNode = new JMBasicObject<>();
            IPoint2D widgetPos = button.localToScene(Point2D.ZERO);
            buttonNode.put("id", button.getId());
            buttonNode.put("action", button.getAction());
            buttonNode.put("x", widgetPos.x() + button.width() / 2);
            buttonNode.put("y", widgetPos.y() + button.height() / 2);
            result.put("button_" + i, buttonNode);
        }
        return result;
    }
}
