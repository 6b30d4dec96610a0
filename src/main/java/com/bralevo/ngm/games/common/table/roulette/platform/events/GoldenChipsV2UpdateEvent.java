package com.bralevo.ngm.games.common.table.roulette.platform.events;

import java.util.List;

/**
 * Fired when the platform sends the golden chip bonuses: one [value, amount, bonusId] list each.
 */
public class GoldenChipsV2UpdateEvent {

    private final List<List<Long>> bonuses;

    public GoldenChipsV2UpdateEvent(List<List<Long>> bonuses) {
        this.bonuses = bonuses;
    }

    public List<List<Long>> getBonuses() {
        return bonuses;
    }
}
