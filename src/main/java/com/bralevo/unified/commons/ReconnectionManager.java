/*
 * Declares a reconnection manager bound to the lifecycle. onResume supplies a fragment manager and
 * listener, and onPause pairs with it. Dialog buttons report a DialogAction, and observeConnection
 * streams the connection state as an RxJava 2 Observable.
 */
package com.bralevo.unified.commons;

import android.support.v4.app.FragmentManager;

import io.reactivex.Observable;

public interface ReconnectionManager {

	void onPause();

	void onReconnectionDialogButtonClicked(DialogAction action);

	void onResume(FragmentManager fragmentManager, ReconnectionListener listener);

	void forceReconnect();

	Observable<Boolean> observeConnection();

	// This is to provide feedback for each reconnection dialog action
	public enum DialogAction {
		Ok,
		Retry,
		Retrying,
		Close
	}

	interface ReconnectionListener {

		void onReconnected();

		void onFailedToReconnect();

		void navigateToMainScreen();
	}
}
