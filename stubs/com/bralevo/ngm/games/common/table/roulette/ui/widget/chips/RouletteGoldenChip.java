/*
 * Stand-in for the game framework (headless, no drawing): a golden chip of a value and how many of it the
 * player has; its slices are "gc_<value>" plus a suffix.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.chips;

public class RouletteGoldenChip extends RouletteChip {

    private final int amount;

    public RouletteGoldenChip(long value, int amount) {
        super(value, false);
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    protected String getSliceId() {
        return "gc_" + getValue();
    }
}
