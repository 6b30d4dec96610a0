/*
 * Declares the dialog operations shared across screens: generic and cancelable message dialogs,
 * popups, toasters, bonus, GDPR, share, game-related, balance, login-related and time-limit
 * dialogs, plus checking or hiding a dialog by tag and building a custom message dialog. Most show
 * methods take an Activity. Several have overloads that take the imported support FragmentManager
 * instead, while showTimeLimitDialog takes the framework android.app.FragmentManager. Listener
 * arguments are passed in alongside the dialog data.
 */
package com.bralevo.unified.commons.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.bralevo.unified.commons.dialogs.autoplay.AutoPlayDialogListener;
import com.bralevo.unified.commons.dialogs.autoplay.AutoPlayDialogParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommonDialogs {
    void showConnectionLostDialog(Activity activity, String message);

    void showLogoutDialog(Activity activity, String message);

    void showMessageDialog(Activity activity, String message, int positivePhraseId, String tag, Bundle extras);

    /**
     * Same as the five-argument overload plus an isCancelable flag; the shorter overload takes no
     * flag, so its cancel behaviour is left to the implementation.
     */
    void showMessageDialog(Activity activity, String message, int positivePhraseId, String tag, Bundle extras, boolean
            isCancelable);

    void showPopupMessage(Activity activity, String message, String tag);

    void closePopupMessage(Activity activity, String tag);

    void showToasterMessageDialog(Activity activity, ArrayList<String> messagesList);

    void showBonusMessageAcceptableDialog(Activity activity, String message, String offerId, Bundle extras);

    /**
     * isDialogShown and hideDialog identify a dialog by the tag string alone, the same kind of
     * value the show methods accept as tag.
     */
    boolean isDialogShown(Activity activity, String tag);

    void hideDialog(Activity activity, String tag);

    void showGDPR(Activity activity);

    void showShareDialog(Activity activity, String orientation);

    void showGamesNotAvailableMessage(Activity activity, List<String> brokenGames);

    void showLaunchGameConfirmationMessage(Activity activity, Bundle bundle);

    void showAutoPlayDialog(Activity activity, AutoPlayDialogListener listener, AutoPlayDialogParams dialogParams);

    void showGameExitDialog(Activity activity, String orientation);

    void showInsufficientBalanceDialog(Activity activity, String realMoneyCurrency, boolean isGameBonus);

    void showNickNameMessage(Activity activity, boolean isFirstLoginFlow);

    void showAfterLoginMessage(@NotNull Activity activity);

    void showBrokenGameDialog(Activity activity, List<String> brokenGames, boolean isCloseButtonClicked);

    void showLastLoginDialog(Activity activity, String lastLogin, String lastIp);

    void showAgeVerificationDialog(Activity activity);

    void showKRisePendingDialog(Activity activity);

    /**
     * The framework FragmentManager is written out in full because the import at the top brings in
     * the support-library FragmentManager. The two are separate types and cannot be passed for
     * each other.
     */
    void showTimeLimitDialog(android.app.FragmentManager fragmentManager, String time, List<String> games, DialogType dialogType, boolean isFRBonusActive, TimeLimitDialogListener listener);

    /**
     * Callback for the time-limit dialog: extend receives a number of minutes as an int, and
     * goToLobby takes no arguments.
     */
    interface TimeLimitDialogListener {
        void extend(int minutesToExtend);

        void goToLobby();
    }

    /**
     * FragmentManager overloads of the Activity-based methods above; by their annotations
     * lastLoginDate may be null while lastIPAddress may not.
     */
    void showLastLoginDialog(@NotNull FragmentManager fragmentManager, @Nullable String lastLoginDate, @NotNull String lastIPAddress);

    void showAfterLoginMessage(@NotNull FragmentManager fragmentManager);

    void showNickNameMessage(@NotNull FragmentManager fragmentManager, boolean isFirstLoginFlow);

    void showKRisePendingDialog(@NotNull FragmentManager fragmentManager);

    void showBrokenGameDialog(@NotNull FragmentManager fragmentManager, @NotNull List<String> brokenGames, boolean isCloseButtonClicked);

    /**
     * Returns a Builder whose setters each return Builder, so calls chain; show(activity) ends the
     * chain and returns nothing.
     */
    Builder builder();


    interface Builder {
        Builder message(String message);

        Builder tag(String tag);

        Builder extras(Bundle extras);

        Builder html(boolean isHtml);

        Builder requestId(int requestId);

        Builder positiveButton(String text);

        Builder negativeButton(String text);

        void show(Activity activity);


    }

}
