package com.bralevo.unified.commons.dialogs;

/**
 * The callback for the check box of an alert dialog.
 */
public interface AlertCheckBoxListener {

    /**
     * @param requestId the request id the alert was shown with.
     * @param isChecked the new state of the check box.
     */
    void onAlertCheckBoxStateChanged(int requestId, boolean isChecked);
}
