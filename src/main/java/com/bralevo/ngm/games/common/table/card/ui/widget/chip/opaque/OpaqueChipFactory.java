/*
 * Builds regular or golden chips, adds a half-opacity overlay image whose visibility follows
 * selection, then tags each chip with an ID taken from its data. create picks the chip class from
 * data.isGolden(). withOvershadow attaches the overlay when the chip has a slice for the suffix,
 * and the suffix and opacity come from overridable getters.
 */
package com.bralevo.ngm.games.common.table.card.ui.widget.chip.opaque;

import com.bralevo.ngm.games.common.table.roulette.model.common.chip.ChipData;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.chips.RouletteChip;
import com.bralevo.ngm.games.common.table.ui.widget.Chip;
import com.bralevo.ngm.uicore.resources.Slice;
import com.bralevo.ngm.uicore.widget.Widget;

import java.util.Map;

public class OpaqueChipFactory implements IChipFactory {

    protected static final String OVERSHADOW_SLICE = "overshadow";
    protected static final float OVERSHADOW_OPACITY = 0.5f;

    @Override
    public Chip create(ChipData data, boolean selected, Map<Long, Integer> availableGcMap) {
        Chip chip;
        if (data.isGolden()) {
            chip = createGolden(data, selected, availableGcMap);
        } else {
            chip = createRegular(data, selected, availableGcMap);
        }
        setChipId(chip, data);
        return chip;
    }

    /**
     * Sets an ID derived from the chip data to the chip widget.
     */
    protected void setChipId(Chip chip, ChipData data) {
        // The ID is "chip_" followed by the data's toString text, so data with equal text gives
        // equal IDs.
        chip.setId("chip_" + data.toString());
    }

    protected Chip createRegular(ChipData data, boolean selected, Map<Long, Integer> availableGcMap) {
        return withOvershadow(new OpaqueChip(data.getValue(), selected));
    }

    /**
     * The available amount is looked up by chip value and unboxed to int, so the map needs an
     * entry for every golden value.
     */
    protected Chip createGolden(ChipData data, boolean selected, Map<Long, Integer> availableGcMap) {
        return withOvershadow(new OpaqueGoldenChip(data.getValue(), availableGcMap.get(data.getValue())));
    }

    protected <T extends RouletteChip & IOvershadowChip> T withOvershadow(T chip) {
        Slice overshadowSlice = ((IOvershadowChip) chip).getOvershadowSlice(getOvershadowSliceSuffix());
        // With no slice for the suffix, the chip is returned without an overlay, and its
        // setSelectedOpacity then does nothing.
        if (overshadowSlice != null) {
            Widget overshadow = chip.createImage(overshadowSlice);
            overshadow.setOpacity(getOvershadowOpacity());
            overshadow.setAspectRatio(null);
            overshadow.setVisible(true);
            chip.addChildren(overshadow);

            ((IOvershadowChip) chip).setOvershadow(overshadow);
            // This runs after the overlay is stored. It passes the chip's current state back to
            // setSelected so that selection-dependent updates see the new overlay.
            chip.setSelected(chip.isSelected());
        }
        return chip;
    }

    protected String getOvershadowSliceSuffix() {
        return OVERSHADOW_SLICE;
    }

    protected float getOvershadowOpacity() {
        return OVERSHADOW_OPACITY;
    }

}
