/*
 * Parcelable window-session notification describing a bonus popup: its text, whether it needs
 * confirmation, whether it has games, a params list, button title keys and a request id. The
 * constructor reads params as key/value pairs. If the messageId or customDialogID key is followed
 * by gambling_session_recently_ended, the popup switches to responsible-gambling mode. That mode
 * forces confirmation, turns off manual close, swaps the button keys and sets request id 46. The
 * same check decides canShowInGameBusyState. The parcel holds the superclass fields, then the
 * confirmation flag, message, games flag, params count and params, in that order.
 */
package com.bralevo.middle.windowsession;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification;

import java.util.ArrayList;
import java.util.List;

public class BonusNotification extends WindowSessionNotification {

    public static final String GAMBLING_SESSION_RECENTLY_ENDED = "gambling_session_recently_ended";
    public static final String CUSTOM_DIALOG_ID_KEY = "customDialogID";
    public static final String MESSAGE_ID_KEY = "messageId";

    public static final Parcelable.Creator<BonusNotification> CREATOR = new Parcelable.Creator<BonusNotification>() {
        public BonusNotification createFromParcel(Parcel in) {
            return new BonusNotification(in);
        }

        public BonusNotification[] newArray(int size) {
            return new BonusNotification[size];
        }
    };
    private boolean needConfirmation;
    private String message;
    private boolean hasGames;
    /**
     * Defaults used unless checkParams finds the gambling-session marker.
     */
    private String positiveButtonTitleKey = "LOBBY_POPUP_ACCEPT";
    private String negativeButtonTitleKey = "LOBBY_POPUP_DECLINE";
    private int bonusRequestId = 3;
    private List<String> params;
    private boolean manualClose;


    private BonusNotification(Parcel in) {
        super(in);
        // Read order must match writeToParcel field for field.
        needConfirmation = in.readInt() == 1;
        message = in.readString();
        hasGames = in.readInt() == 1;
        // writeToParcel writes 0 for both a null list and an empty list, so a round trip turns
        // null params into an empty list.
        int paramsSize = in.readInt();
        params = new ArrayList<String>();
        for (int i = 0; i < paramsSize; i++) {
            params.add(in.readString());
        }
    }

    BonusNotification(String dialogId, boolean needConfirmation, String message, boolean manualClose, List<String> params) {
        // manualClose goes to the superclass and is also kept here. isManualClose returns this
        // local copy.
        super(dialogId, manualClose);
        this.message = message;
        this.needConfirmation = needConfirmation;
        this.manualClose = manualClose;
        this.params = params;
        // Runs after the fields are assigned, so its overrides win over the needConfirmation and
        // manualClose passed in.
        checkParams();
    }

    BonusNotification(String dialogId, boolean needConfirmation, String message, List<String> params) {
        // Defaults manualClose to false.
        this(dialogId, needConfirmation, message, false, params);
    }

    public boolean hasGames() {
        return hasGames;
    }

    public void setHasGames(boolean hasGames) {
        this.hasGames = hasGames;
    }

    public List<String> getParams() {
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isNeedConfirmation() {
        return needConfirmation;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(needConfirmation ? 1 : 0);
        dest.writeString(message);
        dest.writeInt(hasGames ? 1 : 0);
        // A null list and an empty list both write a count of 0 followed by no strings.
        if (params != null && !params.isEmpty()) {
            dest.writeInt(params.size());
            for (int i = 0; i < params.size(); i++) {
                dest.writeString(params.get(i));
            }
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public boolean isManualClose() {
        return manualClose;
    }

    private void checkParams() {
        if (isDialogGamblingSessionRecentlyEnded(params)) {
            needConfirmation = true;
            manualClose = false;
            positiveButtonTitleKey = "LOBBY_RESPONSIBLE_GAMBLING_BUTTON_CONTINUE";
            negativeButtonTitleKey = "LOBBY_RESPONSIBLE_GAMBLING_BUTTON_LEAVE";
            bonusRequestId = 46;
        }
    }

    /**
     * True only in responsible-gambling mode. WindowSessionManager passes it to
     * BonusListener.canShowBonusMessage.
     */
    public boolean canShowInGameBusyState() {
        return isDialogGamblingSessionRecentlyEnded(params);
    }

    private boolean isDialogGamblingSessionRecentlyEnded(List<String> params) {
        if (params != null) {
            int messageIdIndex = params.indexOf(MESSAGE_ID_KEY);
            int customDialogIdIndex = params.indexOf(CUSTOM_DIALOG_ID_KEY);
            // Example: ["messageId", "gambling_session_recently_ended"] gives index 0, size 2 > 1,
            // and a matching value, so the result is true. A key in last place has no value, and
            // the size check prevents an out-of-range get. indexOf checks only the first
            // occurrence of each key.
            return (messageIdIndex >= 0 && params.size() > messageIdIndex + 1 && GAMBLING_SESSION_RECENTLY_ENDED.equals(params.get(messageIdIndex + 1)))
                    || (customDialogIdIndex >= 0 && params.size() > customDialogIdIndex + 1 && GAMBLING_SESSION_RECENTLY_ENDED.equals(params.get(customDialogIdIndex + 1)));
        } else {
            return false;
        }
    }

    public String getPositiveButtonTitle() {
        // The key is resolved through I18N on every call.
        return I18N.get(positiveButtonTitleKey);
    }

    public String getNegativeButtonTitle() {
        return I18N.get(negativeButtonTitleKey);
    }

    public int getBonusRequestId() {
        return bonusRequestId;
    }
}
