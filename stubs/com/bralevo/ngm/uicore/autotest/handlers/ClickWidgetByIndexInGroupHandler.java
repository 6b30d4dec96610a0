/*
 * Stand-in for the game engine (headless, no drawing): clicks the widget at "index" (default 0) of the
 * group found.
 */
package com.bralevo.ngm.uicore.autotest.handlers;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.widget.Widget;

import java.util.List;

public class ClickWidgetByIndexInGroupHandler extends LookupAndActHandler<Widget> {

    @Override
    protected void processAll(List<Widget> widgets, JMObject<JMNode> request, JMObject<JMNode> result) {
        process(widgets.get(request.getInt("index", 0)), request, result);
    }

    @Override
    protected void process(Widget widget, JMObject<JMNode> request, JMObject<JMNode> result) {
        new ClickWidgetByIdHandler().process(widget, request, result);
    }
}
