/*
 * Immutable holder of one tooltip's header and text, its widget group, position, optional width
 * and arrows, all stored as given at construction.
 */
package com.bralevo.ngm.games.common.core.model.tutorial;

import com.bralevo.ngm.uicore.common.IPoint2D;

import java.util.List;

/**
 * A tooltip of a tutorial page. Its position is relative to the widget group it belongs to.
 */
public class TutorialTooltip {

    private final String header;
    private final String text;
    private final String group;
    private final IPoint2D position;
    /**
     * A boxed Float that may be null; unboxing it without a check would throw
     * NullPointerException.
     */
    private final Float width;
    /**
     * Stored as passed, with no copy and no null check, so changes to the caller's list show
     * through the getter.
     */
    private final List<TooltipArrow> arrows;

    public TutorialTooltip(String header, String text, String group, IPoint2D position, Float width,
                           List<TooltipArrow> arrows) {
        this.header = header;
        this.text = text;
        this.group = group;
        this.position = position;
        this.width = width;
        this.arrows = arrows;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }

    public String getGroup() {
        return group;
    }

    public IPoint2D getPosition() {
        return position;
    }

    public Float getWidth() {
        return width;
    }

    public List<TooltipArrow> getArrows() {
        return arrows;
    }
}
