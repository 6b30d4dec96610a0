package com.bralevo.unified.commons.model.windowsession;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A window-session dialog from the server, passed to the alert under BUNDLE_KEY. Subclasses write
 * their own fields after these and must keep the order in their Parcel constructor.
 */
public abstract class WindowSessionNotification implements Parcelable {

    public static final String BUNDLE_KEY = "windowSessionNotification";

    private final String dialogId;
    private final boolean manualClose;

    protected WindowSessionNotification(String dialogId, boolean manualClose) {
        this.dialogId = dialogId;
        this.manualClose = manualClose;
    }

    protected WindowSessionNotification(Parcel in) {
        dialogId = in.readString();
        manualClose = in.readInt() == 1;
    }

    public String getDialogId() {
        return dialogId;
    }

    /**
     * True when the notification stays queued while shown and is removed only once the player
     * answers it.
     */
    public boolean isManualClose() {
        return manualClose;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dialogId);
        dest.writeInt(manualClose ? 1 : 0);
    }
}
