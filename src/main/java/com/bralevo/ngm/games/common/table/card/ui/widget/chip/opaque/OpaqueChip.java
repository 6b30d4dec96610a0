/*
 * Regular table chip that shows selection by hiding an overlay widget rather than by changing its
 * own opacity.
 */
package com.bralevo.ngm.games.common.table.card.ui.widget.chip.opaque;

import com.bralevo.ngm.games.common.table.roulette.ui.widget.chips.RouletteChip;
import com.bralevo.ngm.uicore.resources.Slice;
import com.bralevo.ngm.uicore.widget.Widget;

public class OpaqueChip extends RouletteChip implements IOvershadowChip {

    protected Widget overshadow;

    public OpaqueChip(long value, boolean selected) {
        super(value, selected);
    }

    @Override
    public void setOvershadow(Widget overshadow) {
        this.overshadow = overshadow;
    }

    @Override
    public Slice getOvershadowSlice(String suffix) {
        return getSlice(suffix);
    }

    /**
     * The overlay is visible when unselected and hidden when selected. With no overlay attached
     * this does nothing, and the base implementation is not called.
     */
    @Override
    protected void setSelectedOpacity(boolean selected) {
        if (overshadow != null) {
            overshadow.setVisible(!selected);
        }
    }
}
