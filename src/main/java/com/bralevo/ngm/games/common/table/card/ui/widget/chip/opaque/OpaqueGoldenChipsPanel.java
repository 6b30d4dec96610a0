/*
 * Golden-chip panel whose chip widgets all come from a factory, OpaqueChipFactory unless
 * createChipFactory is overridden, which is given the available golden-chip amounts.
 */
package com.bralevo.ngm.games.common.table.card.ui.widget.chip.opaque;

import com.bralevo.ngm.games.common.table.card.ui.widget.chip.BjGoldenChipsPanel;
import com.bralevo.ngm.games.common.table.roulette.model.common.chip.ChipData;
import com.bralevo.ngm.games.common.table.ui.widget.Chip;

public class OpaqueGoldenChipsPanel extends BjGoldenChipsPanel {

    /**
     * The field initializer calls an overridable method before subclass fields exist, so an
     * override must not read them.
     */
    protected IChipFactory chipFactory = createChipFactory();

    protected IChipFactory createChipFactory() {
        return new OpaqueChipFactory();
    }

    public IChipFactory getChipFactory() {
        return chipFactory;
    }

    @Override
    protected Chip createChipWidget(ChipData chipData, boolean selected) {
        return chipFactory.create(chipData, selected, availableGcMap);
    }

}
