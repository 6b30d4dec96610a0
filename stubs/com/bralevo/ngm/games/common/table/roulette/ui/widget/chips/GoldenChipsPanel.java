/*
 * Stand-in for the game framework (headless, no drawing): a scrollable row of chips: the regular chips and,
 * when the player has golden chips (availableGcMap), the golden ones; setChips builds them with
 * createChipWidget and lays them out spacing apart.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.chips;

import com.bralevo.ngm.games.common.table.roulette.model.common.chip.ChipData;
import com.bralevo.ngm.games.common.table.ui.widget.Chip;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.parents.Pane;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoldenChipsPanel extends Pane {

    protected final Map<Long, Integer> availableGcMap = new LinkedHashMap<>();
    protected final List<Chip> chips = new ArrayList<>();
    protected boolean gcVisible;
    protected float spacing = 10;
    protected float scrollValue;

    public void setAvailableGcMap(Map<Long, Integer> map) {
        availableGcMap.clear();
        availableGcMap.putAll(map);
        gcVisible = !availableGcMap.isEmpty();
    }

    /**
     * Builds the chips; the chip of the selected value is selected.
     */
    public void setChips(List<ChipData> data, long selectedValue) {
        removeChildren();
        chips.clear();
        for (ChipData chipData : data) {
            Chip chip = createChipWidget(chipData, chipData.getValue() == selectedValue);
            chips.add(chip);
            addChildren(chip);
        }
        layoutChips();
    }

    public List<Chip> getChips() {
        return chips;
    }

    protected Chip createChipWidget(ChipData chipData, boolean selected) {
        return chipData.isGolden()
                ? new RouletteGoldenChip(chipData.getValue(), availableGcMap.containsKey(chipData.getValue()) ? availableGcMap.get(chipData.getValue()) : 0)
                : new RouletteChip(chipData.getValue(), selected);
    }

    protected void layoutChips() {
        float x = 0;
        for (Widget chip : getChildren()) {
            chip.relocate(x, 0);
            x += chip.prefWidth(-1) + spacing;
        }
    }

    protected boolean isLeftHand() {
        return false;
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    protected float minScrollValue() {
        return 0;
    }

    protected float maxScrollValue() {
        return 0;
    }

    public float getMinScrollValue() {
        return minScrollValue();
    }

    public float getMaxScrollValue() {
        return maxScrollValue();
    }
}
