/*
 * Stand-in for the game framework (headless, no drawing): a chip of a value; its slices are "chip_<value>"
 * plus "_" and a suffix. Selection shows at full opacity, the rest at half.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.chips;

import com.bralevo.ngm.games.common.table.ui.widget.Chip;
import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.resources.Slice;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.parents.Region;

public class RouletteChip extends Chip {

    private final long value;
    private boolean selected;

    public RouletteChip(long value, boolean selected) {
        this.value = value;
        this.selected = selected;
        setInteractive(true);
    }

    public long getValue() {
        return value;
    }

    protected String getSliceId() {
        return "chip_" + value;
    }

    public Slice getSlice(String suffix) {
        return Resources.slice(getSliceId() + "_" + suffix);
    }

    /**
     * A widget showing the slice.
     */
    public Widget createImage(Slice slice) {
        Region image = new Region();
        image.setProperty("slice", slice);
        image.setPrefSize(slice.getWidth(), slice.getHeight());
        return image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        setSelectedOpacity(selected);
    }

    protected void setSelectedOpacity(boolean selected) {
        setOpacity(selected ? 1f : 0.5f);
    }
}
