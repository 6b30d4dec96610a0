/*
 * Declares a manager of window-session notifications. It follows the activity lifecycle through
 * onResume with the activity and onPause, takes the accept result of a notification dialog,
 * removes the current notification from its queue, shows pending messages, and takes a regulation
 * dialog policy.
 */
package com.bralevo.unified.commons;

import android.support.v7.app.AppCompatActivity;

import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification;

public interface IWindowSessionManager {

	void acceptDialog(boolean isAccepted, WindowSessionNotification notification);

	void onPause();

	void onResume(AppCompatActivity activity);

	void removeCurrentNotificationFromQueue();

	void setRegulationDialogPolicy(RegulationDialogPolicy policy);

	void showPendingMessages();

	interface BonusListener {
		/**
		 * Answers whether a bonus message may appear, given whether a balance-change message is
		 * already shown.
		 */
		boolean canShowBonusMessage(boolean isBalanceChangeMessageShown);
	}
}
