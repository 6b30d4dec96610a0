/*
 * Stand-in for the game engine (headless, no drawing): lists the interactive widgets the event manager
 * holds (id and group).
 */
package com.bralevo.ngm.uicore.autotest.handlers;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicArray;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.uicore.autotest.TestRequestHandler;
import com.bralevo.ngm.uicore.events.manager.InteractionListener;
import com.bralevo.ngm.uicore.project.Events;
import com.bralevo.ngm.uicore.widget.Widget;

public class GetClickableItemsHandler implements TestRequestHandler {

    @Override
    public JMObject<JMNode> handleRequest(JMObject<JMNode> request) {
        JMObject<JMNode> result = new JMBasicObject<>();
        JMArray<JMNode> items = new JMBasicArray<>();
        for (InteractionListener listener : Events.getEventManager().getListeners()) {
            if (listener instanceof Widget) {
                Widget widget = (Widget) listener;
                JMObject<JMNode> item = new JMBasicObject<>();
                item.put("widgetId", widget.getId());
                item.put("widgetGroup", widget.getGroupId());
                items.add(item);
            }
        }
        result.put("results", items);
        return result;
    }
}
