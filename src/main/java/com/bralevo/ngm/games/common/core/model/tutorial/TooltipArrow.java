package com.bralevo.ngm.games.common.core.model.tutorial;

import com.bralevo.ngm.uicore.common.IPoint2D;

/**
 * An arrow from a side of a tooltip to a point relative to the widget group it belongs to.
 */
public class TooltipArrow {

    private final String startSide;
    private final String group;
    private final IPoint2D endPosition;

    public TooltipArrow(String startSide, String group, IPoint2D endPosition) {
        this.startSide = startSide;
        this.group = group;
        this.endPosition = endPosition;
    }

    public String getStartSide() {
        return startSide;
    }

    public String getGroup() {
        return group;
    }

    public IPoint2D getEndPosition() {
        return endPosition;
    }
}
