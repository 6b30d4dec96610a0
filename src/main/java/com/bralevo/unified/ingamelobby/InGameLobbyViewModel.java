/*
 * Parcelable holder for the lobby's selected tab index, saved and restored by the fragment across
 * recreation.
 */
package com.bralevo.unified.ingamelobby;

import android.os.Parcel;
import android.os.Parcelable;

public class InGameLobbyViewModel implements Parcelable {
	public static final Creator<InGameLobbyViewModel> CREATOR = new Creator<InGameLobbyViewModel>() {
		@Override
		public InGameLobbyViewModel createFromParcel(Parcel in) {
			return new InGameLobbyViewModel(in);
		}

		@Override
		public InGameLobbyViewModel[] newArray(int size) {
			return new InGameLobbyViewModel[size];
		}
	};
	/**
	 * Defaults to 0, the first tab.
	 */
	public int selectedTab;

	public InGameLobbyViewModel() {
	}

	/**
	 * Reads the single int written by writeToParcel, so both must stay in the same order.
	 */
	protected InGameLobbyViewModel(Parcel in) {
		selectedTab = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(selectedTab);
	}
}
