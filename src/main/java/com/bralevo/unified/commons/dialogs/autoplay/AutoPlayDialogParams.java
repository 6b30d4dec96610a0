package com.bralevo.unified.commons.dialogs.autoplay;

/**
 * What the autoplay dialog offers: the numbers of spins the player may choose from.
 */
public class AutoPlayDialogParams {

    private final int[] spinsOptions;

    public AutoPlayDialogParams(int[] spinsOptions) {
        this.spinsOptions = spinsOptions;
    }

    public int[] getSpinsOptions() {
        return spinsOptions;
    }
}
