/*
 * Lets a chip supply a slice by suffix and receive the overlay widget built from it.
 */
package com.bralevo.ngm.games.common.table.card.ui.widget.chip.opaque;

import com.bralevo.ngm.uicore.resources.Slice;
import com.bralevo.ngm.uicore.widget.Widget;

public interface IOvershadowChip {

    void setOvershadow(Widget overshadow);

    Slice getOvershadowSlice(String suffix);
}
