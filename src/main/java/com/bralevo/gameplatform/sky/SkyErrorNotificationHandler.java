/*
 * Turns server error notifications into user dialogs. onError reads an optional behaviour value
 * from the notification's flat key/value parameter list, defaults it for fatal errors and
 * overrides it for two error codes. baseErrorNotification then shows a time-limit dialog for code
 * 710 with the session-time prompt, or else a plain message dialog. The message dialog's request
 * code comes from getDialogRequestCode, which maps behaviour, error code and fatality to one of
 * five fixed integers.
 */
package com.bralevo.gameplatform.sky;

import android.app.Activity;

import com.bralevo.casino.client.game.proxy.api.IGameService;
import com.bralevo.casino.common.types.game.notification.ErrorNotificationInfo;
import com.bralevo.gameplatform.GameStateController;
import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.R;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.middle.IMiddleLayer;
import com.bralevo.nativeclient.event.ErrorNotificationHandler;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.dialogs.CommonDialogs;
import com.bralevo.unified.commons.dialogs.DialogType;

import java.util.ArrayList;
import java.util.List;

public class SkyErrorNotificationHandler implements ErrorNotificationHandler {

    /**
     * Simple class name, passed as the tag of every message dialog this handler shows.
     */
    private final String TAG = SkyErrorNotificationHandler.class.getSimpleName();
    private final Lobby lobby;

    private Activity activity;
    /**
     * Kept apart from componentProvider's controller; the time-limit dialog's lobby action clears
     * state through the provider's controller instead.
     */
    private GameStateController iClearGameState;
    private final ComponentProvider componentProvider;

    /**
     * Error codes that, only for non-fatal errors, select their own request codes in
     * getDialogRequestCode.
     */
    private static final int RESPONSIBLE_GAMBLING_SELF_EXCLUSION_ERROR = 719;
    private static final int OVER_BET_BONUS_ERROR = 129;
    private static final int COOLDOWN_TIMER_ERROR = 738;
    private static final String OPEN_LOGIN = "openLogin";
    private static final String LOGOUT_BEHAVIOUR = "logout";
    private static final String CLOSE_CLIENT_BEHAVIOUR = "closeClient";
    private static final String GAME_FATAL_BEHAVIOUR = "gameFatal";

    /**
     * Keys looked up in the notification's parameter list.
     */
    private class StringConsts {
        private static final String BEHAVIOUR = "behaviour";
        private static final String LOGOUT = "logout";
    }

    public SkyErrorNotificationHandler(Lobby lobby, ComponentProvider componentProvider, Activity activity, GameStateController iClearGameState) {
        this.lobby = lobby;
        this.componentProvider = componentProvider;
        this.activity = activity;
        this.iClearGameState = iClearGameState;
    }

    @Override
    public void onError(ErrorNotificationInfo errorNotificationInfo, boolean isFatal) {
        // Parameters form a flat list in which each key is immediately followed by its value, so a
        // value is read at the key's index plus one; a key must not be the last element.
        List<String> params = errorNotificationInfo.getErrorParams();
        String behaviour = null;
        if (params.contains(StringConsts.BEHAVIOUR)) {
            behaviour = params.get(params.indexOf(StringConsts.BEHAVIOUR) + 1);
        }

        if (isFatal) {
            // A fatal error with a missing or empty behaviour falls back to gameFatal, which
            // yields request code 6 because no other rule in getDialogRequestCode matches it.
            if (behaviour == null || behaviour.isEmpty()) behaviour = GAME_FATAL_BEHAVIOUR;
            baseErrorNotification(errorNotificationInfo, behaviour, true);
        } else {
            // Non-fatal codes 6 and 105 ignore any behaviour parameter and use closeClient;
            // closeClient matches no rule in getDialogRequestCode, so these errors get request
            // code 6.
            switch (errorNotificationInfo.getErrorCode().intValue()) {
                case 6:
                case 105:
                    baseErrorNotification(errorNotificationInfo, CLOSE_CLIENT_BEHAVIOUR, false);
                    break;
                default:
                    baseErrorNotification(errorNotificationInfo, behaviour, false);
            }
        }
    }

    private void baseErrorNotification(ErrorNotificationInfo errorNotificationInfo, String behaviour, boolean isFatal) {
        List<String> params = errorNotificationInfo.getErrorParams();
        // Every notification, fatal or not, must carry message and displayType keys, each followed
        // by a value.
        final String message = params.get(params.indexOf("message") + 1);
        final String displayTypeString = params.get(params.indexOf("displayType") + 1);
        DialogType displayType = DialogType.getType(displayTypeString);
        String minutes = AndroidUtils.getResourceStringById(activity, R.string.com_pt_sky_exit_minutes);

        if (errorNotificationInfo.getErrorCode().longValue() == 710L) {//game time limit
            int index = params.indexOf("messageId");
            // Only the session-time prompt gets the time-limit dialog; any other 710 message is
            // shown as a plain popup with the logout request code 7.
            if (params.get(index + 1).equals("rg_sessiontime_prompt")) {
                index = params.indexOf("extension_periods");
                final List<String> times = new ArrayList<>();
                // extension_periods is comma-separated: "15,30" becomes the two options "15" and
                // "30", each followed by a space and the localized minutes string.
                final String str = params.get(index + 1);
                final String[] timesArray = str.split(",");
                for (int i = 0; i < timesArray.length; i++) {
                    times.add(timesArray[i] + " " + minutes);
                }
                // Reads behaviour straight from the parameters rather than from the behaviour
                // argument, so the fatal fallback does not apply here; the extend button is hidden
                // when that value equals logout in any letter case.
                final boolean showExtendBtn = !LOGOUT_BEHAVIOUR.equalsIgnoreCase(params.get(params.indexOf(StringConsts.BEHAVIOUR) + 1));
                lobby.getCommonDialogs().showTimeLimitDialog(activity.getFragmentManager(), message, times, displayType, showExtendBtn, new CommonDialogs.TimeLimitDialogListener() {
                    @Override
                    public void goToLobby() {
                        componentProvider.getGameStateController().clearGameState(false, true, false);
                    }

                    @Override
                    public void extend(int time) {
                        // Sends the extension time chosen in the dialog through the game service.
                        componentProvider.getNetworkManager().getServiceImplementation(IGameService.class).respGamingSessionTimeExtend(time);
                    }
                });
            } else {
                createMessagePopup(message, getDialogRequestCode(LOGOUT_BEHAVIOUR, errorNotificationInfo.getErrorCode(), isFatal));
            }
            return;
        }
        createMessagePopup(message, getDialogRequestCode(behaviour, errorNotificationInfo.getErrorCode(), isFatal));
    }

    /**
     * Rules are checked in order, so behaviour wins over error code: a non-fatal 129 with
     * behaviour logout returns 7, not 30. Codes 129 and 738 give 30, and 719 gives 43, only when
     * the error is non-fatal and behaviour is not gameFatal; a fatal 719 falls through to 6.
     */
    private int getDialogRequestCode(String behaviour, long errorCode, boolean isFatal) {
        if (OPEN_LOGIN.equals(behaviour)) {
            return 22;
        } else if (LOGOUT_BEHAVIOUR.equals(behaviour)) {
            return 7;
        } else if ((errorCode == OVER_BET_BONUS_ERROR || errorCode == COOLDOWN_TIMER_ERROR) && !isFatal && !GAME_FATAL_BEHAVIOUR.equals(behaviour)) {
            return 30;
        } else if (!isFatal && !GAME_FATAL_BEHAVIOUR.equals(behaviour) && errorCode == RESPONSIBLE_GAMBLING_SELF_EXCLUSION_ERROR) {
            return 43;
        }
        return 6;
    }

    private void createMessagePopup(String errorMessage, final int requestId) {
        lobby.getCommonDialogs().showMessageDialog(activity, TAG, requestId, errorMessage, null);
    }

    /**
     * Maps each known behaviour to an action: openLogin shows login and clears game state, the
     * other three only clear game state, and an unknown value does nothing.
     */
    private void doBehaviour(String behaviour) {
        if (behaviour.equals(OPEN_LOGIN)) {
            goToLogin();
        } else if (behaviour.equals(LOGOUT_BEHAVIOUR)) {
            iClearGameState.clearGameState(false, true, false);
        } else if (behaviour.equals(GAME_FATAL_BEHAVIOUR)) {
            iClearGameState.clearGameState(false, true, false);
        } else if (behaviour.equals(CLOSE_CLIENT_BEHAVIOUR)) {
            iClearGameState.clearGameState(false, true, false);
        }
    }

    private void goToLogin() {
        NCGamePlatform.get().getLobby().showLogin(activity, IMiddleLayer.ShowLogin);
        iClearGameState.clearGameState(false, true, false);
    }
}
