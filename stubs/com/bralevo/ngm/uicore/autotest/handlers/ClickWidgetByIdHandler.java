/*
 * Stand-in for the game engine (headless, no drawing): clicks the widget found (a press and a release at
 * its centre, on the next update); "clicked" tells whether it could.
 */
package com.bralevo.ngm.uicore.autotest.handlers;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.events.interaction.Pointer;
import com.bralevo.ngm.uicore.events.interaction.PressEvent;
import com.bralevo.ngm.uicore.events.interaction.ReleaseEvent;
import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.ngm.uicore.widget.Widget;

public class ClickWidgetByIdHandler extends LookupAndActHandler<Widget> {

    @Override
    protected void process(final Widget widget, JMObject<JMNode> request, JMObject<JMNode> result) {
        if (widget.isInteractive() && widget.isVisible(true) && !widget.isDisabled(true)) {
            Project.runLater(new Runnable() {
                @Override
                public void run() {
                    IPoint2D pos = widget.localToScene(widget.width() / 2, widget.height() / 2);
                    widget.onInteractionStart(new PressEvent(this, Project.now(), Pointer.CUSTOM, pos.x(), pos.y(), 0, 0));
                    widget.onInteractionEnd(new ReleaseEvent(this, Project.now(), Pointer.CUSTOM, pos.x(), pos.y(), 0, 0));
                }
            });
            result.put("clicked", true);
        } else {
            result.put("clicked", false);
        }
    }
}
