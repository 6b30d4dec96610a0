/*
 * Shows and dismisses the app's standard dialogs, mostly by filling an Alert.Builder with a
 * request id, localized text from I18N and button ids, then handing it to a fragment manager. Most
 * Activity entry points check whether the activity is a support FragmentActivity. If it is, they
 * use its support fragment manager and the Support fragment class; otherwise they use the platform
 * manager and the Native class. Several overloads take a support FragmentManager directly instead.
 * Fragment tags link calls together: popup messages are shown and later closed by a tag built from
 * the call id, the toaster reuses one tagged fragment, and hideDialog and isDialogShown look
 * dialogs up by the caller's tag. The inner builder collects generic message-dialog settings and
 * turns them into an Alert through createAlertBuilder only when shown.
 */
package com.bralevo.unified.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;

import com.bralevo.unified.commons.dialogs.CommonDialogs;
import com.bralevo.unified.commons.dialogs.DialogType;
import com.bralevo.unified.commons.dialogs.autoplay.AutoPlayDialogListener;
import com.bralevo.unified.commons.dialogs.autoplay.AutoPlayDialogParams;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.dialogs.alert.AlertDialogFragmentNative;
import com.bralevo.unified.dialogs.alert.AlertDialogFragmentSupport;
import com.bralevo.unified.dialogs.autoplay.AutoPlayDialogNative;
import com.bralevo.unified.dialogs.autoplay.AutoPlayDialogSupport;
import com.bralevo.unified.dialogs.brokengame.BrokenGameDialog;
import com.bralevo.unified.dialogs.nickname.NicknameMessageDialog;
import com.bralevo.unified.dialogs.popupmessages.EngagementDialog;
import com.bralevo.unified.dialogs.popupmessages.EngagementDialogSupport;
import com.bralevo.unified.dialogs.toaster.dialog.ToasterMessageDialog;
import com.bralevo.unified.dialogs.toaster.dialog.ToasterMessageDialogSupport;
import com.bralevo.unified.utils.StyleHelper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommonDialogsImpl implements CommonDialogs {

    /**
     * Tag for the share dialog, which is always added to the platform fragment manager rather than
     * a support one.
     */
    private static final String FM_SHARE = "DialogShare";

    /**
     * Single tag under which one toaster fragment is kept; showToasterMessageDialog looks it up to
     * choose between creating the fragment and feeding messages to the existing one.
     */
    public static final String TOASTER_FRAGMENT_TAG = "taster_fragment";
    /**
     * Serves both as the argument key for toaster and popup payloads and as the prefix of
     * popup-message tags; for example call id 7 gives the tag DIALOG_INFO_JSON_7.
     */
    public static final String DIALOG_INFO_JSON = "DIALOG_INFO_JSON";

    /**
     * Returns true only when the fragment under the tag is this module's alert fragment of the
     * matching flavour. A missing tag, or any other fragment type such as a toaster, popup or
     * autoplay dialog, yields false.
     */
    @Override
    public boolean isDialogShown(Activity activity, String tag) {
        boolean dialogShow = false;

        if (activity instanceof FragmentActivity) {
            android.support.v4.app.Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
            dialogShow = dialog instanceof AlertDialogFragmentSupport;
        } else {
            android.app.Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
            dialogShow = dialog instanceof AlertDialogFragmentNative;
        }

        return dialogShow;
    }

    /**
     * Picks the support or platform manager the same way the show methods do, so a dialog shown
     * through one flavour is searched for in that same manager.
     */
    @Override
    public void hideDialog(Activity activity, String tag) {
        if (activity instanceof FragmentActivity) {
            android.support.v4.app.FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            hideDialog(fragmentManager, tag);
        } else {
            hideDialog(activity.getFragmentManager(), tag);
        }
    }

    /**
     * Does nothing when the tag is absent or names a fragment that is not a DialogFragment.
     * dismissAllowingStateLoss lets the dismissal go ahead without throwing even after the
     * activity has saved its state.
     */
    private void hideDialog(FragmentManager fragmentManager, String tag) {
        android.app.Fragment dialog = fragmentManager.findFragmentByTag(tag);

        if (dialog instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) dialog;
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Support-library twin of the platform overload above, with the same no-op rules for a missing
     * or non-dialog fragment.
     */
    private void hideDialog(android.support.v4.app.FragmentManager fragmentManager, String tag) {
        android.support.v4.app.Fragment dialog = fragmentManager.findFragmentByTag(tag);

        if (dialog instanceof android.support.v4.app.DialogFragment) {
            android.support.v4.app.DialogFragment dialogFragment = (android.support.v4.app.DialogFragment) dialog;
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Each call returns a fresh builder, so settings made for one dialog never carry over to the
     * next.
     */
    @Override
    public Builder builder() {
        return new BuilderImpl();
    }

    /**
     * The positive button always gets id 107 and the OK label; the caller's request id, message
     * and extras are set on the alert as given.
     */
    @Override
    public void showMessageDialog(Activity activity, String tag, int requestId, String message, Bundle data, boolean addCancel) {
        Alert.Builder alertBuilder = Alert.builder().requestId(requestId)
                .message(message)
                .extras(data)
                .positiveButtonId(107)
                .positiveButton(I18N.get("LOBBY_POPUP_OK"));

        // Only when addCancel is true does the alert get a second, Cancel button with id 108;
        // otherwise it has a single button.
        if (addCancel) {
            alertBuilder.negativeButtonId(108).negativeButton(I18N.get("LOBBY_POPUP_CANCEL"));
        }

        showAlert(activity, tag, alertBuilder);
    }

    /**
     * Convenience form that never adds a Cancel button.
     */
    @Override
    public void showMessageDialog(Activity activity, String tag, int requestId, String message, Bundle data) {
        showMessageDialog(activity, tag, requestId, message, data, false);
    }

    /**
     * Fixed request id 6; adds a "don't show again" checkbox, initially unchecked, next to Yes
     * (107) and No (108).
     */
    @Override
    public void showGameExitDialog(Activity activity, String tag) {
        Alert.Builder alertBuilder = Alert.builder()
                .requestId(6)
                .message(I18N.get("LOBBY_GAME_GAME_EXIT_CONFIRMINATION_MESSAGE"))
                .checkbox(I18N.get("LOBBY_GAME_GAME_EXIT_CONFIRMATION_DONT_SHOW_AGAIN"), false)
                .positiveButtonId(107)
                .positiveButton(I18N.get("LOBBY_POPUP_YES"))
                .negativeButtonId(108)
                .negativeButton(I18N.get("LOBBY_POPUP_NO"));

        showAlert(activity, tag, alertBuilder);
    }

    /**
     * Fixed request id 7, with Logout as the positive label and No as the negative one.
     */
    @Override
    public void showLogoutDialog(Activity activity, String tag) {
        Alert.Builder alertBuilder = Alert.builder().requestId(7)
                .message(I18N.get("LOBBY_GAME_GAME_LOGOUT_CONFIRMATION_MESSAGE"))
                .positiveButtonId(107)
                .positiveButton(I18N.get("LOBBY_MENU_LOGOUT"))
                .negativeButtonId(108)
                .negativeButton(I18N.get("LOBBY_POPUP_NO"));

        showAlert(activity, tag, alertBuilder);
    }

    /**
     * Goes through showMessageDialog with request id 8, no extras and only an OK button.
     */
    @Override
    public void showConnectionLostDialog(Activity activity, String tag) {
        showMessageDialog(activity, tag, 8, I18N.get("LOBBY_GAME_CONNECTION_LOST_MESSAGE"), null);
    }

    /**
     * isRealMode switches both the message and the positive label. True gives the real-mode
     * message with a Deposit button, false the plain message with Yes; the request id is 10 either
     * way.
     */
    @Override
    public void showInsufficientBalanceDialog(Activity activity, String tag, boolean isRealMode) {
        Alert.Builder alertBuilder = Alert.builder().requestId(10)
                .message(I18N.get(isRealMode ? "LOBBY_GAME_INSUFFICIENT_REAL_MODE_MESSAGE" : "LOBBY_GAME_INSUFFICIENT_MESSAGE"))
                .positiveButtonId(107)
                .positiveButton(I18N.get(isRealMode ? "LOBBY_POPUP_DEPOSIT" : "LOBBY_POPUP_YES"))
                .negativeButtonId(108)
                .negativeButton(I18N.get("LOBBY_POPUP_NO"));

        showAlert(activity, tag, alertBuilder);
    }

    /**
     * Unlike the other confirmations here, Accept and Decline use button ids 105 and 106 rather
     * than 107 and 108.
     */
    @Override
    public void showBonusMessageAcceptableDialog(Activity activity, String tag, String message, Bundle data) {
        Alert.Builder alertBuilder = Alert.builder().requestId(12)
                .message(message)
                .extras(data)
                .positiveButtonId(105)
                .positiveButton(I18N.get("LOBBY_POPUP_ACCEPT"))
                .negativeButtonId(106)
                .negativeButton(I18N.get("LOBBY_POPUP_DECLINE"));

        showAlert(activity, tag, alertBuilder);
    }

    /**
     * Picks the support or platform autoplay fragment to match the activity. setData runs before
     * show, so the fragment already holds the listener and params when it is attached. Both
     * branches use the fixed tag and never look for an existing dialog, so each call adds a new
     * fragment.
     */
    @Override
    public void showAutoPlayDialog(Activity activity, AutoPlayDialogListener listener, AutoPlayDialogParams params) {
        if (activity instanceof FragmentActivity) {
            AutoPlayDialogSupport dialogFragment = new AutoPlayDialogSupport();
            dialogFragment.setData(listener, params);

            android.support.v4.app.FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            dialogFragment.show(fragmentManager, "Autoplay_Dialog_Tag");
        } else {
            AutoPlayDialogNative dialogFragment = new AutoPlayDialogNative();
            dialogFragment.setData(listener, params);

            dialogFragment.show(activity.getFragmentManager(), "Autoplay_Dialog_Tag");
        }
    }

    @Override
    public void showLastLoginDialog(Activity activity, String userName, String formattedLoginDate) {
        // A null date is turned into an empty string before it is substituted.
        String date = formattedLoginDate == null ? "" : formattedLoginDate;
        // Replaces {0} with the user name and {1} with the date; for example a template "{0} last
        // seen {1}" with user1 and D yields "user1 last seen D".
        String messadge = I18N.get("LOBBY_LAST_LOGIN_POPUP_MESSAGE").replace("{0}", userName).replace("{1}", date);

        Alert.Builder alertBuilder = Alert.builder().title(I18N.get("LOBBY_LAST_LOGIN_POPUP_TITLE"))
                .requestId(42)
                .message(messadge)
                .messageGravity(Gravity.LEFT)
                .positiveButtonId(107)
                .positiveButton(I18N.get("LOBBY_POPUP_CONTINUE"));

        showAlert(activity, "lastLoginDialogTag", alertBuilder);
    }

    /**
     * Single-button dialog with centred text and request id 47, shown under a fixed tag.
     */
    @Override
    public void showAgeVerificationDialog(Activity activity) {
        Alert.Builder alertBuilder = Alert.builder().requestId(47)
                .message(I18N.get("LOBBY_AGE_VERIFICATION_DIALOG_MESSAGE"))
                .messageGravity(Gravity.CENTER)
                .positiveButtonId(107)
                .positiveButton(I18N.get("LOBBY_AGE_VERIFICATION_DIALOG_YES_BUTTON"));

        showAlert(activity, "ageVerificationDialogTag", alertBuilder);
    }

    /**
     * Delegates entirely to TimeLimitDialog; this entry point accepts only the platform fragment
     * manager.
     */
    @Override
    public void showTimeLimitDialog(FragmentManager fragmentManager, String timeLimit, List<String> reminders,
                                    DialogType displayType, boolean canExtend, TimeLimitDialogListener listener) {
        TimeLimitDialog.show(fragmentManager, timeLimit, reminders, displayType, canExtend, listener);
    }

    @Override
    public void showToasterMessageDialog(Activity activity, ArrayList<String> messages) {
        // A null or empty list shows nothing and creates no fragment.
        if (messages == null || messages.isEmpty()) {
            return;
        }

        Bundle args = new Bundle();
        args.putStringArrayList(DIALOG_INFO_JSON, messages);

        if (activity instanceof FragmentActivity) {
            // When no toaster exists yet, a new one is created with the whole list as its
            // arguments, so it starts with every message.
            if (((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(TOASTER_FRAGMENT_TAG) == null) {
                ToasterMessageDialogSupport toasterMessageDialogFragmentSupport = new ToasterMessageDialogSupport();
                toasterMessageDialogFragmentSupport.setArguments(args);
                toasterMessageDialogFragmentSupport.show(((FragmentActivity) activity).getSupportFragmentManager(),
                        TOASTER_FRAGMENT_TAG);
            } else {
                // With a toaster already present, each message goes to it in list order. This
                // relies on the fragment under this tag being the support toaster type.
                for (int i = 0; i < messages.size(); i++) {
                    ((ToasterMessageDialogSupport) ((FragmentActivity) activity).getSupportFragmentManager()
                            .findFragmentByTag(TOASTER_FRAGMENT_TAG)).showToaster(messages.get(i));
                }
            }
        } else {
            // Platform-manager counterpart with the same create-or-append rule, relying on the
            // tagged fragment being the platform toaster type.
            if (activity.getFragmentManager().findFragmentByTag(TOASTER_FRAGMENT_TAG) == null) {
                ToasterMessageDialog toasterMessageDialogFragment = new ToasterMessageDialog();
                toasterMessageDialogFragment.setArguments(args);
                toasterMessageDialogFragment.show(activity.getFragmentManager(),
                        TOASTER_FRAGMENT_TAG);
            } else {
                for (int i = 0; i < messages.size(); i++) {
                    ((ToasterMessageDialog) activity.getFragmentManager()
                            .findFragmentByTag(TOASTER_FRAGMENT_TAG)).showToaster(messages.get(i));
                }
            }
        }
    }

    /**
     * Each popup gets its own tag from the call id, so several can be open at once and
     * closePopupMessage can find a particular one again. The JSON travels as a string argument.
     */
    @Override
    public void showPopupMessage(Activity activity, String jsonMessage, String functionCallId) {
        Bundle args = new Bundle();
        args.putString(DIALOG_INFO_JSON, jsonMessage);

        if (activity instanceof FragmentActivity) {
            EngagementDialogSupport engagementDialogSupport = new EngagementDialogSupport();
            engagementDialogSupport.setArguments(args);
            engagementDialogSupport.show(((FragmentActivity) activity).getSupportFragmentManager(),
                    DIALOG_INFO_JSON + "_" + functionCallId);
        } else {
            EngagementDialog engagementDialog = new EngagementDialog();
            engagementDialog.setArguments(args);
            engagementDialog.show(activity.getFragmentManager(), DIALOG_INFO_JSON + "_" + functionCallId);
        }
    }

    /**
     * Removes the popup fragment through a transaction rather than dismissing it.
     * commitAllowingStateLoss avoids the exception a plain commit throws after state has been
     * saved. An unknown call id does nothing.
     */
    @Override
    public void closePopupMessage(Activity activity, String functionCallId) {
        if (activity instanceof FragmentActivity) {
            android.support.v4.app.Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(DIALOG_INFO_JSON + "_" + functionCallId);
            if (fragment != null) {
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } else {
            android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag(DIALOG_INFO_JSON + "_" + functionCallId);
            if (fragment != null) {
                // Uses the fragment's own manager, the platform manager it was just found in.
                fragment.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * The Activity and FragmentManager overloads both hand off to the nickname dialog's companion.
     */
    @Override
    public void showNickNameMessage(Activity activity, boolean canSkip) {
        NicknameMessageDialog.Companion.show(activity, canSkip);
    }

    @Override
    public void showGamesNotAvailableMessage(Activity activity, List<String> games) {
        StringBuilder gamesNames = new StringBuilder();

        // Joins the names with ", " and adds no trailing separator, so [A, B, C] becomes "A, B,
        // C".
        for (int i = 0; i < games.size(); i++) {
            gamesNames.append(games.get(i));
            if (i + 1 != games.size()) {
                gamesNames.append(", ");
            }
        }

        // More than one game selects the plural text. Two games give "A, B" followed by the plural
        // text; one game selects the singular one. An empty list also selects the singular text
        // and leaves only a leading space before it.
        String message = String.format("%1$s %2$s", gamesNames.toString(), I18N.get(games.size() > 1 ? "GAMES_UNAVAILABLE" : "GAME_UNAVAILABLE"));

        // No request id or button id is set on this alert.
        Alert.Builder alertBuilder = Alert.builder().message(message)
                .positiveButton(I18N.get("LOBBY_POPUP_OK"));

        showAlert(activity, "showGamesNotAvailableMessage", alertBuilder);
    }

    /**
     * Puts the content through contentData, the setter createAlertBuilder uses for html content.
     * It always shows on the platform fragment manager with no tag, even for a FragmentActivity.
     */
    @Override
    public void showGDPR(Activity activity) {
        Alert.builder().requestId(52)
                .title(I18N.get("LOBBY_TEXT_GDPR"))
                .contentData(I18N.get("LOBBY_POPUP_GDPR_CONTENT"))
                .positiveButton(I18N.get("LOBBY_POPUP_ACCEPT"))
                .show(activity.getFragmentManager(), null);
    }

    /**
     * Chooses the manager flavour as the other Activity methods do; the broken-game companion
     * offers an overload for each flavour.
     */
    @Override
    public void showBrokenGameDialog(Activity activity, List<String> brokenGames, boolean quickMode) {
        if (activity instanceof FragmentActivity) {
            android.support.v4.app.FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            BrokenGameDialog.Companion.show(fragmentManager, brokenGames, quickMode);
        } else {
            FragmentManager fragmentManager = activity.getFragmentManager();
            BrokenGameDialog.Companion.show(fragmentManager, brokenGames, quickMode);
        }
    }

    /**
     * Builds the same alert with the same tag as the FragmentManager overload below, routed
     * through showAlert.
     */
    @Override
    public void showAfterLoginMessage(@NotNull Activity activity) {
        Alert.Builder alertBuilder = Alert.builder()
                .requestId(54)
                .message(I18N.get("LOBBY_AFTER_LOGIN_MESSAGE"))
                .positiveButton(I18N.get("LOBBY_BUTTON_OK"));

        showAlert(activity, "AFTER_LOGIN_DIALOG_TAG", alertBuilder);
    }

    @Override
    public void showAfterLoginMessage(@NotNull android.support.v4.app.FragmentManager fragmentManager) {
        Alert.builder().requestId(54)
                .message(I18N.get("LOBBY_AFTER_LOGIN_MESSAGE"))
                .positiveButton(I18N.get("LOBBY_BUTTON_OK"))
                .show(fragmentManager, "AFTER_LOGIN_DIALOG_TAG");
    }

    @Override
    public void showBrokenGameDialog(@NotNull android.support.v4.app.FragmentManager fragmentManager, @NotNull List<String> brokenGames, boolean quickMode) {
        BrokenGameDialog.Companion.show(fragmentManager, brokenGames, quickMode);
    }

    /**
     * Request id 55 with OK and Later buttons; no button ids are set here, unlike the 107/108
     * pairs elsewhere.
     */
    @Override
    public void showKRisePendingDialog(@NotNull android.support.v4.app.FragmentManager fragmentManager) {
        Alert.builder().requestId(55)
                .message(I18N.get("LOBBY_KRISE_PENDING_MESSAGE"))
                .positiveButton(I18N.get("LOBBY_BUTTON_OK"))
                .negativeButton(I18N.get("LOBBY_BUTTON_LATER"))
                .show(fragmentManager, "AFTER_KRISE_PENDING_TAG");
    }

    /**
     * Produces the same text as the Activity version, but also turns a null user name into an
     * empty string before replacing {0}.
     */
    @Override
    public void showLastLoginDialog(@NotNull android.support.v4.app.FragmentManager fragmentManager, @Nullable String userName, @NotNull String formattedLoginDate) {
        String date = formattedLoginDate == null ? "" : formattedLoginDate;
        String name = userName == null ? "" : userName;
        String messadge = I18N.get("LOBBY_LAST_LOGIN_POPUP_MESSAGE").replace("{0}", name).replace("{1}", date);

        Alert.builder().title(I18N.get("LOBBY_LAST_LOGIN_POPUP_TITLE"))
                .requestId(42)
                .message(messadge)
                .messageGravity(Gravity.LEFT)
                .positiveButtonId(107)
                .positiveButton(I18N.get("LOBBY_POPUP_CONTINUE"))
                .show(fragmentManager, "lastLoginDialogTag");
    }

    @Override
    public void showNickNameMessage(@NotNull android.support.v4.app.FragmentManager fragmentManager, boolean canSkip) {
        NicknameMessageDialog.Companion.show(fragmentManager, canSkip);
    }

    /**
     * Activity twin of the FragmentManager overload, routed through showAlert so the manager
     * flavour follows the activity type.
     */
    @Override
    public void showKRisePendingDialog(Activity activity) {
        Alert.Builder alertBuilder = Alert.builder().requestId(55)
                .message(I18N.get("LOBBY_KRISE_PENDING_MESSAGE"))
                .positiveButton(I18N.get("LOBBY_BUTTON_OK"))
                .negativeButton(I18N.get("LOBBY_BUTTON_LATER"));

        showAlert(activity, "AFTER_KRISE_PENDING_TAG", alertBuilder);
    }

    /**
     * Resolves the icon name to an image URL through StyleHelper and centres it horizontally. Only
     * the positive button gets an id (107). It always uses the platform manager under FM_SHARE.
     */
    @Override
    public void showShareDialog(Activity activity, String iconName) {
        Alert.builder().requestId(50)
                .alertIcon(StyleHelper.resolveImageUrl(activity, iconName))
                .alertIconGravity(Gravity.CENTER_HORIZONTAL)
                .message(I18N.get("SHARE_DIALOG_MESSAGE"))
                .title(I18N.get("SHARE_DIALOG_TITTLE"))
                .positiveButton(I18N.get("LOBBY_POPUP_SHARE"))
                .positiveButtonId(107)
                .negativeButton(I18N.get("LOBBY_POPUP_CANCEL"))
                .show(activity.getFragmentManager(), FM_SHARE);
    }

    /**
     * Request id 29; the caller's data is set as the alert's extras.
     */
    @Override
    public void showLaunchGameConfirmationMessage(Activity activity, Bundle data) {
        Alert.Builder alertBuilder = Alert.builder().requestId(29)
                .message(I18N.get("MULTI_GAME_LAUNCH_GAME_CONFIRMATION_MESSAGE"))
                .positiveButton(I18N.get("LOBBY_POPUP_YES"))
                .positiveButtonId(107)
                .negativeButton(I18N.get("LOBBY_POPUP_NO"))
                .extras(data);

        showAlert(activity, "showLaunchGameConfirmationMessage", alertBuilder);
    }

    /**
     * Shared show step for most Activity-based alerts. A null activity is silently ignored;
     * otherwise the builder goes to the support manager for a FragmentActivity and to the platform
     * manager for any other activity.
     */
    private void showAlert(Activity activity, String dialogTag, Alert.Builder alertBuilder) {
        if (activity != null) {
            if (activity instanceof FragmentActivity) {
                android.support.v4.app.FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                alertBuilder.show(fragmentManager, dialogTag);
            } else {
                FragmentManager fragmentManager = activity.getFragmentManager();
                alertBuilder.show(fragmentManager, dialogTag);
            }
        }
    }

    /**
     * Both showDialog overloads build the alert the same way and differ only in the type of
     * fragment manager that receives it.
     */
    private void showDialog(FragmentManager fragmentManager, String message, boolean html, int requestId, String tag, String title,
                            String cancelTitle, Bundle extras) {
        createAlertBuilder(message, html, requestId, title, cancelTitle, extras).show(fragmentManager, tag);
    }


    private void showDialog(android.support.v4.app.FragmentManager fragmentManager, String message, boolean html, int requestId, String tag,
                            String title, String cancelTitle, Bundle extras) {
        createAlertBuilder(message, html, requestId, title, cancelTitle, extras).show(fragmentManager, tag);
    }

    /**
     * When html is true the text goes into contentData, otherwise into message.
     */
    private Alert.Builder createAlertBuilder(String message, boolean html, int requestId, String title, String cancelTitle, Bundle extras) {
        Alert.Builder alertBuilder = Alert.builder().requestId(requestId);
        if (html) {
            alertBuilder.contentData(message);
        } else {
            alertBuilder.message(message);
        }

        // A button is added only when its label is non-null, paired with id 107 or 108. Null
        // labels therefore give a dialog without that button.
        if (title != null) {
            alertBuilder.positiveButton(title);
            alertBuilder.positiveButtonId(107);
        }

        if (cancelTitle != null) {
            alertBuilder.negativeButton(cancelTitle);
            alertBuilder.negativeButtonId(108);
        }

        // Null extras are skipped rather than set on the alert.
        if (extras != null) {
            alertBuilder.extras(extras);
        }
        return alertBuilder;
    }

    /**
     * Collects generic dialog settings in fields and builds nothing until show. Fields left unset
     * keep their defaults: null text, tag and extras, html false and request id 0.
     */
    private class BuilderImpl implements Builder {
        private String message;
        private String tag;
        private boolean html;
        private int requestId;
        private String title;
        private String cancelTitle;
        private Bundle extras;

        @Override
        public Builder message(String message) {
            this.message = message;
            return this;
        }


        @Override
        public Builder html(boolean isHtml) {
            html = isHtml;
            return this;
        }

        @Override
        public Builder requestId(int id) {
            requestId = id;
            return this;
        }

        @Override
        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        @Override
        public Builder positiveButton(String title) {
            this.title = title;
            return this;
        }

        @Override
        public Builder negativeButton(String cancelTitle) {
            this.cancelTitle = cancelTitle;
            return this;
        }

        @Override
        public Builder extras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * The activity must not be null, since its fragment manager is requested without a check.
         * The flavour choice matches showAlert, and the collected fields are passed through to
         * showDialog unchanged.
         */
        @Override
        public void show(Activity activity) {
            if (activity instanceof FragmentActivity) {
                android.support.v4.app.FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                showDialog(fragmentManager, message, html, requestId, tag, title, cancelTitle, extras);
            } else {
                FragmentManager fragmentManager = activity.getFragmentManager();
                showDialog(fragmentManager, message, html, requestId, tag, title, cancelTitle, extras);
            }
        }
    }
}
