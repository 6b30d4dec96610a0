/*
 * Golden chip, built from a value and an available amount, that marks selection by hiding an
 * overlay widget instead of changing its own opacity.
 */
package com.bralevo.ngm.games.common.table.card.ui.widget.chip.opaque;

import com.bralevo.ngm.games.common.table.roulette.ui.widget.chips.RouletteGoldenChip;
import com.bralevo.ngm.uicore.resources.Slice;
import com.bralevo.ngm.uicore.widget.Widget;

public class OpaqueGoldenChip extends RouletteGoldenChip implements IOvershadowChip {

    protected Widget overshadow;

    public OpaqueGoldenChip(long value, int amount) {
        super(value, amount);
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
     * The overlay shows when unselected and hides when selected. With none attached nothing
     * happens, and the base opacity handling is skipped.
     */
    @Override
    protected void setSelectedOpacity(boolean selected) {
        if (overshadow != null) {
            overshadow.setVisible(!selected);
        }
    }
}
