package com.bralevo.unified.commons.dialogs;

/**
 * The callback for a link clicked in the message of an alert dialog.
 */
public interface AlertUrlListener {

    /**
     * @param requestId the request id the alert was shown with.
     * @param url       the address of the clicked link.
     */
    void onAlertUrlClicked(int requestId, String url);
}
