package com.bralevo.unified.commons.dialogs.autoplay;

/**
 * Told how the player left the autoplay dialog.
 */
public interface AutoPlayDialogListener {

    void onAutoPlayStarted(int spins);

    void onAutoPlayExit();
}
