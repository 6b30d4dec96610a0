package com.bralevo.unified.commons.dialogs;

import android.os.Bundle;

/**
 * The callback for handle positive/negative alert dialog buttons click.
 */
public interface AlertButtonListener {

    /**
     * Callback method for handling alert dialog buttons click.
     *
     * @param alertId      the alert id to process.
     * @param buttonId     - one of the {@code BUTTON_*} constants of AlertDialogConstants class.
     * @param extraBundle  the extras bundle provided alongside with call of method showing alert dialog.
     */
    void onAlertButtonClicked(int alertId, int buttonId, Bundle extraBundle);
}
