package com.bralevo.ngm.games.common.table.card.ui.utils;

import com.bralevo.ngm.games.common.table.card.ui.widget.BjBetPlaceWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the table scene.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * The bet place widgets by their bet id.
     */
    public static Map<Integer, BjBetPlaceWidget> collectBetPlaceWidgets(List<BjBetPlaceWidget> betPlaces) {
        Map<Integer, BjBetPlaceWidget> map = new HashMap<>();
        for (BjBetPlaceWidget widget : betPlaces) {
            map.put(widget.getBetId(), widget);
        }
        return map;
    }
}
