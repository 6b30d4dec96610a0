package com.bralevo.unified.dialogs.alert;

/**
 * Lets content shown inside an alert close the alert, for example a tapped list item.
 */
public interface OnAlertDismissClickListener {

    void dismissDialog();
}
