/*
 * Turns a window-session bonus notification, or a list of bonus game codes, into an Alert and
 * shows it through either the framework or the support fragment manager. Each public overload only
 * picks the manager, while the private builders hold the content, so both hosts show the same
 * alert. The notification itself rides in the alert extras and comes back to the listener with the
 * button click.
 */
package com.bralevo.unified.dialogs;

import android.os.Bundle;

import com.bralevo.middle.windowsession.BonusNotification;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.dialogs.alert.list.OnItemClickListener;

import java.util.ArrayList;

/**
 * Alerts of window-session bonus notifications. The notification travels in the alert extras
 * under WindowSessionNotification.BUNDLE_KEY, so the activity can answer it: accept is button 105,
 * decline 106.
 */
public class WindowSessionDialogs {

    /**
     * The single OK button of a notification that needs no confirmation also reports this id, so a
     * listener handles OK and accept the same way.
     */
    private static final int BUTTON_ACCEPT_ID = 105;
    private static final int BUTTON_DECLINE_ID = 106;
    /**
     * Request id of the games alert, which has no notification to take a request id from.
     */
    private static final int ALERT_ID_BONUS_MESSAGE_WITH_GAMES = 13;

    /**
     * Both overload pairs build a fresh Alert.Builder per call, so each show adds a new fragment
     * under the given tag.
     */
    public void showBonusDialog(android.app.FragmentManager fragmentManager, BonusNotification bonusNotification, String dialogTag) {
        bonusAlert(bonusNotification).show(fragmentManager, dialogTag);
    }

    public void showBonusDialog(android.support.v4.app.FragmentManager fragmentManager, BonusNotification bonusNotification, String dialogTag) {
        bonusAlert(bonusNotification).show(fragmentManager, dialogTag);
    }

    public void showBonusWithGamesDialog(android.app.FragmentManager fragmentManager, ArrayList<String> gamesCode,
                                         OnItemClickListener<LobbyGameInfo> onItemClickListener, String dialogTag) {
        bonusGamesAlert(gamesCode, onItemClickListener).show(fragmentManager, dialogTag);
    }

    public void showBonusWithGamesDialog(android.support.v4.app.FragmentManager fragmentManager, ArrayList<String> gamesCode,
                                         OnItemClickListener<LobbyGameInfo> onItemClickListener, String dialogTag) {
        bonusGamesAlert(gamesCode, onItemClickListener).show(fragmentManager, dialogTag);
    }

    /**
     * A notification that needs confirmation gets accept and decline buttons; any other gets a
     * single button that counts as accepting.
     */
    private Alert.Builder bonusAlert(BonusNotification bonusNotification) {
        Bundle extras = new Bundle();
        // These extras are handed to AlertButtonListener.onAlertButtonClicked, where the listener
        // can read the notification back under the same key.
        extras.putParcelable(WindowSessionNotification.BUNDLE_KEY, bonusNotification);

        Alert.Builder builder = Alert.builder()
                .requestId(bonusNotification.getBonusRequestId())
                .message(bonusNotification.getMessage())
                .extras(extras);
        // With a negative text the alert marks its fragment cancelable, so Back is reported as
        // button 106 through the dialog's cancel; with only the OK button the fragment is marked
        // not cancelable and the outside tap is off.
        if (bonusNotification.isNeedConfirmation()) {
            builder.positiveButtonId(BUTTON_ACCEPT_ID).positiveButton(bonusNotification.getPositiveButtonTitle())
                    .negativeButtonId(BUTTON_DECLINE_ID).negativeButton(bonusNotification.getNegativeButtonTitle());
        } else {
            builder.positiveButtonId(BUTTON_ACCEPT_ID).positiveButton(I18N.get("LOBBY_POPUP_OK"));
        }
        return builder;
    }

    private Alert.Builder bonusGamesAlert(ArrayList<String> gamesCode, OnItemClickListener<LobbyGameInfo> onItemClickListener) {
        // The close button gets no id of its own, so its click is reported as
        // Alert.BUTTON_POSITIVE, that is 0, together with an empty extras Bundle, since no extras
        // are set.
        return Alert.builder()
                .requestId(ALERT_ID_BONUS_MESSAGE_WITH_GAMES)
                .message(I18N.get("LOBBY_BONUS_GAMES_MESSAGE"))
                .games(gamesCode, onItemClickListener)
                .positiveButton(I18N.get("LOBBY_POPUP_CLOSE"));
    }
}
