package com.bralevo.ngm.games.common.table.roulette.model.common.chip;

/**
 * A chip value in cents, regular or golden. The text form is the value.
 */
public class ChipData {

    private final long value;
    private final boolean golden;

    public ChipData(long value, boolean golden) {
        this.value = value;
        this.golden = golden;
    }

    public long getValue() {
        return value;
    }

    public boolean isGolden() {
        return golden;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
