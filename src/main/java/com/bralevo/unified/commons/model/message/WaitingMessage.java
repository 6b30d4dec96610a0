package com.bralevo.unified.commons.model.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A waiting dialog or alert: its id, text, server type (e.g. "bonusConfirmation") and whether it
 * comes with a list of games. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
public class WaitingMessage implements Message, Parcelable {

    public static final Creator<WaitingMessage> CREATOR = new Creator<WaitingMessage>() {
        @Override
        public WaitingMessage createFromParcel(Parcel in) {
            return new WaitingMessage(in);
        }

        @Override
        public WaitingMessage[] newArray(int size) {
            return new WaitingMessage[size];
        }
    };

    public final String id;
    public final String message;
    public final String type;
    public final boolean withGames;

    public WaitingMessage(String id, String message, String type) {
        this(id, message, type, false);
    }

    public WaitingMessage(String id, String message, String type, boolean withGames) {
        this.id = id;
        this.message = message;
        this.type = type;
        this.withGames = withGames;
    }

    protected WaitingMessage(Parcel in) {
        id = in.readString();
        message = in.readString();
        type = in.readString();
        withGames = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(message);
        dest.writeString(type);
        dest.writeInt(withGames ? 1 : 0);
    }
}
