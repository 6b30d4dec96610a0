/*
 * Adds right-click support to clicking a widget by its index in a group. When the request has
 * "right_button", the widget at "index" is passed to RightClickWidgetByIdHandler.process;
 * otherwise the parent handler runs.
 */
package com.bralevo.ngm.games.common.table.card.autotest;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.autotest.handlers.ClickWidgetByIndexInGroupHandler;
import com.bralevo.ngm.uicore.widget.Widget;

import java.util.List;

public class RightClickWidgetByIndexInGroupHandler extends ClickWidgetByIndexInGroupHandler {

    @Override
    protected void processAll(List<Widget> widgets, JMObject<JMNode> request, final JMObject<JMNode> result) {
        // Only the key's presence is checked here, but the delegate reads it as a boolean, so
        // "right_button": false makes the delegate do an ordinary id-based click on that one
        // widget. An index outside the list makes List.get throw IndexOutOfBoundsException.
        if (request.contains("right_button")) {
            int index = request.getInt("index", 0);
            Widget group = widgets.get(index);
            new RightClickWidgetByIdHandler().process(group, request, result);
        } else {
            super.processAll(widgets, request, result);
        }
    }
}
