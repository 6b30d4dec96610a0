/*
 * Stand-in for the game engine (headless, no drawing): an interaction is a click when it ends within
 * 10 px of where it started.
 */
package com.bralevo.ngm.uicore.events.manager.gestures;

import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.events.interaction.ClickEvent;
import com.bralevo.ngm.uicore.events.interaction.Pointer;
import com.bralevo.ngm.uicore.events.manager.InteractionListener;
import com.bralevo.ngm.uicore.project.Project;

import java.util.List;

public class ClickGestureRecognizer implements GestureRecognizer {

    public static final float MAX_DISTANCE = 10;

    private static final ClickGestureRecognizer INSTANCE = new ClickGestureRecognizer();

    public static ClickGestureRecognizer getInstance() {
        return INSTANCE;
    }

    @Override
    public ClickEvent execute(InteractionListener source, List<IPoint2D> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        IPoint2D first = points.get(0);
        IPoint2D last = points.get(points.size() - 1);
        float dx = last.x() - first.x();
        float dy = last.y() - first.y();
        if (dx * dx + dy * dy > MAX_DISTANCE * MAX_DISTANCE) {
            return null;
        }
        return new ClickEvent(source, Project.now(), Pointer.CUSTOM, last.x(), last.y());
    }
}
