/*
 * Methods a toaster host offers: closing itself, giving its activity and dialog, and showing a
 * message.
 */
package com.bralevo.unified.dialogs.toaster;

import android.app.Activity;
import android.app.Dialog;

public interface ToasterDialog {
    void dismiss();

    Activity getFragmentActivity();

    Dialog getDialog();

    void showToaster(String message);
}
