/*
 * Contract for building a chip widget from chip data, its selected state and the available
 * golden-chip amounts keyed by chip value.
 */
package com.bralevo.ngm.games.common.table.card.ui.widget.chip.opaque;

import com.bralevo.ngm.games.common.table.roulette.model.common.chip.ChipData;
import com.bralevo.ngm.games.common.table.ui.widget.Chip;

import java.util.Map;

public interface IChipFactory {

    Chip create(ChipData data, boolean selected, Map<Long, Integer> availableGcMap);
}
