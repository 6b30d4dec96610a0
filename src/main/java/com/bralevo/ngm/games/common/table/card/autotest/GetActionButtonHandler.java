/*
 * Finds one action button inside the active state of a multi-state panel and reports its id,
 * action and scene-space bounds. handleRequest resolves the container, whose id defaults to
 * "buttons_container". It then looks the button up by "id" if present, otherwise by "action". With
 * neither key, or no match, it returns an empty object.
 */
package com.bralevo.ngm.games.common.table.card.autotest;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.RouletteMultiStatePanel;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.button.ActionButton;
import com.bralevo.ngm.uicore.autotest.TestRequestHandler;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.widget.ParentWidget;
import com.bralevo.ngm.uicore.widget.Widget;

public class GetActionButtonHandler implements TestRequestHandler {

    private static final String CONTAINER = "container";
    private static final String BY_ID = "id";
    private static final String BY_ACTION = "action";

    @Override
    public JMObject<JMNode> handleRequest(JMObject<JMNode> request) {

        ParentWidget parent = findContainer(request.getString(CONTAINER, "buttons_container"));
        ActionButton button = null;
        // "id" takes priority when the request carries both "id" and "action".
        if (request.contains(BY_ID)) {
            button = findById(parent, request.getString(BY_ID));
        } else if (request.contains(BY_ACTION)) {
            button = findByAction(parent, request.getString(BY_ACTION));
        }

        return button != null ? getResult(button) : new JMBasicObject<>();
    }

    /**
     * The named widget must be a RouletteMultiStatePanel, and its current state's content a
     * ParentWidget, or the casts throw ClassCastException. That state content is the root of every
     * search.
     */
    protected ParentWidget findContainer(String parentId) {
        RouletteMultiStatePanel multiState = (RouletteMultiStatePanel) Stage.getCurrentScene().lookup(parentId);
        String activeState = multiState.getState();
        return (ParentWidget) multiState.getStateContent(activeState);
    }

    protected ActionButton findById(ParentWidget activePanel, String id) {
        return (ActionButton) activePanel.lookup(id);
    }

    /**
     * Scans only direct children, in child order, and returns the first whose action equals the
     * given string. Each child is cast to ActionButton, so the panel is expected to hold only that
     * type.
     */
    protected ActionButton findByAction(ParentWidget activePanel, String action) {
        ActionButton button;
        for (Widget widget : activePanel.getChildren()) {
            button = (ActionButton) widget;
            if (action.equals(button.getAction())) {
                return button;
            }
        }
        return null;
    }

    /**
     * x and y are the button's top-left corner, local (0, 0) mapped to the scene, unlike
     * GetActiveButtonsHandler which reports centres. Width and height are the button's own size.
     */
    protected JMObject<JMNode> getResult(ActionButton button) {
        JMObject<JMNode> result = new JMBasicObject<>();
        IPoint2D widgetPos = button.localToScene(0, 0);
        result.put("id", button.getId());
        result.put("action", button.getAction());
        result.put("x", widgetPos.x());
        result.put("y", widgetPos.y());
        result.put("width", button.width());
        result.put("height", button.height());
        return result;
    }
}
