/*
 * Extends the id-based click handler so that a request with "right_button" set to true simulates a
 * right click instead of the inherited click. The press and release are queued through
 * Project.runLater, so "clicked" only reports that the click was scheduled, not that it has been
 * handled.
 */
package com.bralevo.ngm.games.common.table.card.autotest;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.autotest.handlers.ClickWidgetByIdHandler;
import com.bralevo.ngm.uicore.common.HitMask;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.events.interaction.Pointer;
import com.bralevo.ngm.uicore.events.interaction.PressEvent;
import com.bralevo.ngm.uicore.events.interaction.ReleaseEvent;
import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.ngm.uicore.widget.Widget;

public class RightClickWidgetByIdHandler extends ClickWidgetByIdHandler {

    public static final String RIGHT_BUTTON = "right_button";

    @Override
    protected void process(Widget widget, JMObject<JMNode> request, final JMObject<JMNode> result) {
        // Read with a default of false, so a missing key falls back to the parent's click.
        if (request.getBoolean(RIGHT_BUTTON, false)) {
            // The true argument is passed to both the visibility and the disabled checks. If any
            // check fails, "clicked" is false and nothing is scheduled.
            if (widget.isInteractive() && widget.isVisible(true) && !widget.isDisabled(true)) {
                final Widget widget1 = widget;
                Project.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // The hit mask is cleared during the synthetic press and release and
                        // restored afterwards, so the events reach the widget whatever the mask
                        // would do at that point. Both events target the widget's centre in scene
                        // coordinates and carry the same extra arguments.
                        HitMask hitMask = widget1.getHitMask();
                        widget1.setHitMask(null);

                        IPoint2D clickPos = widget1.localToScene(widget1.width() / 2, widget1.height() / 2);
                        widget1.onInteractionStart(new PressEvent(this, Project.now(), Pointer.CUSTOM, clickPos.x(), clickPos.y(), 2, 0));
                        widget1.onInteractionEnd(new ReleaseEvent(this, Project.now(), Pointer.CUSTOM, clickPos.x(), clickPos.y(), 2, 0));
                        widget1.setHitMask(hitMask);
                    }
                });
                result.put("clicked", true);
            } else {
                result.put("clicked", false);
            }
        } else {
            super.process(widget, request, result);
        }
    }
}
