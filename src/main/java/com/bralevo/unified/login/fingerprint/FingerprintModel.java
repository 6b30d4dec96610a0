/*
 * Holds the fingerprint offer state as one int and writes it to a Parcel as a single int. Reading
 * it back lets the state survive recreation of the screen.
 */
package com.bralevo.unified.login.fingerprint;

import android.os.Parcel;

/**
 * Where the fingerprint offer stands: not started, the offer dialog shown, or the "fingerprint
 * enabled" dialog shown.
 */
public class FingerprintModel implements FingerprintHelper.Model {

    /**
     * setState accepts any int; only these three values are named.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_OFFER_SHOWN = 1;
    public static final int STATE_ENABLED_SHOWN = 2;

    public static final Creator<FingerprintModel> CREATOR = new Creator<FingerprintModel>() {
        @Override
        public FingerprintModel createFromParcel(Parcel in) {
            return new FingerprintModel(in);
        }

        @Override
        public FingerprintModel[] newArray(int size) {
            return new FingerprintModel[size];
        }
    };

    private int state = STATE_IDLE;

    public FingerprintModel() {
    }

    private FingerprintModel(Parcel in) {
        // Reads in the order writeToParcel writes; any new field must be added to both in the same
        // order.
        state = in.readInt();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
    }
}
