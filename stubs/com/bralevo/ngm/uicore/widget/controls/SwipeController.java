/*
 * Stand-in for the game engine (headless, no drawing): moves a content widget inside a panel by
 * swipes along one orientation; the scroll is kept as a percentage (0..1).
 */
package com.bralevo.ngm.uicore.widget.controls;

import com.bralevo.ngm.uicore.events.interaction.InteractionEvent;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ui.device.Orientation;
import com.bralevo.utils.binding.properties.ObjectProperty;
import com.bralevo.utils.binding.properties.Property;

public class SwipeController {

    private final Widget panel;
    private final Widget content;
    private Orientation orientation;
    private final Property<Float> scrollPct = new ObjectProperty<>(0f);
    private float lastX;
    private float lastY;

    public SwipeController(Widget panel, Widget content, Orientation orientation) {
        this.panel = panel;
        this.content = content;
        this.orientation = orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public Property<Float> scrollPctProperty() {
        return scrollPct;
    }

    public float getScrollPct() {
        return scrollPct.getValue();
    }

    public void setScrollPct(float pct) {
        scrollPct.setValue(Math.max(0, Math.min(1, pct)));
    }

    private float range() {
        return orientation == Orientation.PORTRAIT
                ? content.height() - panel.height() : content.width() - panel.width();
    }

    public float getCurrentX() {
        return orientation == Orientation.PORTRAIT ? 0 : -Math.max(0, range()) * getScrollPct();
    }

    public float getCurrentY() {
        return orientation == Orientation.PORTRAIT ? -Math.max(0, range()) * getScrollPct() : 0;
    }

    public void onInteractionStart(InteractionEvent event) {
        lastX = event.x();
        lastY = event.y();
    }

    public void onInteractionMove(InteractionEvent event) {
        float delta = orientation == Orientation.PORTRAIT ? event.y() - lastY : event.x() - lastX;
        lastX = event.x();
        lastY = event.y();
        float range = range();
        if (range > 0) {
            setScrollPct(getScrollPct() - delta / range);
        }
    }

    public void onInteractionEnd(InteractionEvent event) {
        onInteractionMove(event);
    }

    public void onInteractionCancel() {
    }

    public void onInteractionCustomEvent(InteractionEvent event) {
    }
}
