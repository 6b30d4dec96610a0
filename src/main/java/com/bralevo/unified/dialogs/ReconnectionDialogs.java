/*
 * Builds the two connection alerts and shows or hides them through either the support or the
 * framework fragment manager; each overload pair shares the same tag, builder and hide logic. A
 * show call first dismisses whatever dialog holds the alert's tag, then builds an Alert from the
 * DialogAction list and shows it under that tag. Visibility is judged only by a fragment being
 * found under the tag. A null fragment manager makes every call do nothing, or report false.
 */
package com.bralevo.unified.dialogs;

import com.bralevo.unified.commons.ReconnectionManager;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.dialogs.alert.Alert;

/**
 * The connection alerts of the reconnection manager. The "no connection" alert (request id 1)
 * offers Close (102) and Retry (101); while a retry runs it says so instead of offering Retry. The
 * "cannot connect" alert (request id 2) offers OK (103). Each exists once per fragment manager:
 * showing it again replaces the shown one, so the buttons follow the latest actions.
 */
public class ReconnectionDialogs {

    /**
     * These tags are the only link between show, hide and isNoConnectionDialogVisible, so each
     * alert's tag must stay the same across all of them.
     */
    private static final String NO_CONNECTION_DIALOG_TAG = "noConnectionDialog";
    private static final String CANNOT_CONNECT_DIALOG_TAG = "cannotConnectDialog";

    private static final int ALERT_ID_NO_CONNECTION = 1;
    private static final int ALERT_ID_CANNOT_CONNECT = 2;

    private static final int BUTTON_RETRY_ID = 101;
    private static final int BUTTON_CLOSE_ID = 102;
    private static final int BUTTON_OK_ID = 103;

    /**
     * Hiding first dismisses the earlier alert before a new one is added under the same tag, so
     * its buttons do not linger next to the new ones.
     */
    public void showNoConnectionDialog(android.support.v4.app.FragmentManager fragmentManager, ReconnectionManager.DialogAction... actions) {
        if (fragmentManager != null) {
            hideNoConnectionDialog(fragmentManager);
            noConnectionAlert(actions).show(fragmentManager, NO_CONNECTION_DIALOG_TAG);
        }
    }

    public void showNoConnectionDialog(android.app.FragmentManager fragmentManager, ReconnectionManager.DialogAction... actions) {
        if (fragmentManager != null) {
            hideNoConnectionDialog(fragmentManager);
            noConnectionAlert(actions).show(fragmentManager, NO_CONNECTION_DIALOG_TAG);
        }
    }

    public void showCannotConnectDialog(android.support.v4.app.FragmentManager fragmentManager, ReconnectionManager.DialogAction... actions) {
        if (fragmentManager != null) {
            hideCannotConnectDialog(fragmentManager);
            cannotConnectAlert(actions).show(fragmentManager, CANNOT_CONNECT_DIALOG_TAG);
        }
    }

    public void showCannotConnectDialog(android.app.FragmentManager fragmentManager, ReconnectionManager.DialogAction... actions) {
        if (fragmentManager != null) {
            hideCannotConnectDialog(fragmentManager);
            cannotConnectAlert(actions).show(fragmentManager, CANNOT_CONNECT_DIALOG_TAG);
        }
    }

    public void hideNoConnectionDialog(android.support.v4.app.FragmentManager fragmentManager) {
        hide(fragmentManager, NO_CONNECTION_DIALOG_TAG);
    }

    public void hideNoConnectionDialog(android.app.FragmentManager fragmentManager) {
        hide(fragmentManager, NO_CONNECTION_DIALOG_TAG);
    }

    public void hideCannotConnectDialog(android.support.v4.app.FragmentManager fragmentManager) {
        hide(fragmentManager, CANNOT_CONNECT_DIALOG_TAG);
    }

    public void hideCannotConnectDialog(android.app.FragmentManager fragmentManager) {
        hide(fragmentManager, CANNOT_CONNECT_DIALOG_TAG);
    }

    /**
     * True as soon as a fragment is registered under the tag, even if its window is not drawn yet;
     * a fragment that was dismissed but not yet removed still counts.
     */
    public boolean isNoConnectionDialogVisible(android.support.v4.app.FragmentManager fragmentManager) {
        return fragmentManager != null && fragmentManager.findFragmentByTag(NO_CONNECTION_DIALOG_TAG) != null;
    }

    public boolean isNoConnectionDialogVisible(android.app.FragmentManager fragmentManager) {
        return fragmentManager != null && fragmentManager.findFragmentByTag(NO_CONNECTION_DIALOG_TAG) != null;
    }

    private Alert.Builder noConnectionAlert(ReconnectionManager.DialogAction... actions) {
        return addButtons(Alert.builder().requestId(ALERT_ID_NO_CONNECTION), I18N.get("LOBBY_NO_INTERNET_MESSAGE"), actions);
    }

    private Alert.Builder cannotConnectAlert(ReconnectionManager.DialogAction... actions) {
        return addButtons(Alert.builder().requestId(ALERT_ID_CANNOT_CONNECT), I18N.get("LOBBY_CANNOT_CONNECT_MESSAGE"), actions);
    }

    /**
     * Close is the negative button, Retry and OK the positive one. Retrying is no button: the
     * message tells that a retry is running.
     */
    private Alert.Builder addButtons(Alert.Builder builder, String message, ReconnectionManager.DialogAction... actions) {
        // Starts from the bare message each time, so several Retrying entries add the retrying
        // line only once.
        String text = message;
        // Null or empty actions give an alert with the message and no buttons.
        if (actions != null) {
            for (ReconnectionManager.DialogAction action : actions) {
                switch (action) {
                    case Close:
                        builder.negativeButtonId(BUTTON_CLOSE_ID).negativeButton(I18N.get("LOBBY_POPUP_CLOSE"));
                        break;
                    // Retry and Ok both fill the positive button, so the later one in the array
                    // wins: {Retry, Ok} shows OK with id 103.
                    case Retry:
                        builder.positiveButtonId(BUTTON_RETRY_ID).positiveButton(I18N.get("LOBBY_POPUP_RETRY"));
                        break;
                    case Retrying:
                        // The line break is HTML, so the message is expected to be shown as HTML
                        // text.
                        text = message + "<br>" + I18N.get("LOBBY_POPUP_RETRYING");
                        break;
                    case Ok:
                        builder.positiveButtonId(BUTTON_OK_ID).positiveButton(I18N.get("LOBBY_POPUP_OK"));
                        break;
                }
            }
        }
        return builder.message(text);
    }

    private static void hide(android.support.v4.app.FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null) {
            return;
        }
        android.support.v4.app.Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // A fragment under the tag that is not a DialogFragment is left in place. Dismissing while
        // allowing state loss also works after the activity has saved its state.
        if (fragment instanceof android.support.v4.app.DialogFragment) {
            ((android.support.v4.app.DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    private static void hide(android.app.FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null) {
            return;
        }
        android.app.Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof android.app.DialogFragment) {
            ((android.app.DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
