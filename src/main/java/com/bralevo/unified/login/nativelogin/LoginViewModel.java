package com.bralevo.unified.login.nativelogin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the login form shows besides the typed text: the loading state, the error text and which
 * fields are marked as wrong. Kept across recreation.
 */
public class LoginViewModel implements Parcelable {

    public static final Creator<LoginViewModel> CREATOR = new Creator<LoginViewModel>() {
        @Override
        public LoginViewModel createFromParcel(Parcel in) {
            return new LoginViewModel(in);
        }

        @Override
        public LoginViewModel[] newArray(int size) {
            return new LoginViewModel[size];
        }
    };

    public boolean isLoading;
    public String error = "";
    public boolean isUserNameError;
    public boolean isPasswordError;

    public LoginViewModel() {
    }

    private LoginViewModel(Parcel in) {
        isLoading = in.readInt() == 1;
        error = in.readString();
        isUserNameError = in.readInt() == 1;
        isPasswordError = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isLoading ? 1 : 0);
        dest.writeString(error);
        dest.writeInt(isUserNameError ? 1 : 0);
        dest.writeInt(isPasswordError ? 1 : 0);
    }
}
