/*
 * Declares the operations the view uses to drive regulation logic: lifecycle hooks, mode
 * selection, transfers of money and free spin bonuses, autoplay confirmation, and error handling
 * that returns whether the error was consumed.
 */
package com.bralevo.gameplatform.regulations.type.it.controller;

import com.bralevo.casino.common.types.game.notification.ErrorNotificationInfo;
import com.bralevo.ngm.messenger.api.IMessageCallback;

import io.reactivex.Completable;

public interface Controller {

	void onResume(Completable gameLoadCompletable);
	void onPause();

	void onModeSelected(int gameCode);
	void onWindowIdChanged();
	void bringMoney(long sum, int fsb);
	void onTransactionResultShowed();
	void onBringMoneyClick();
	void autoPlayConfirmClicked(boolean b);
	void onAutoPlayStart(IMessageCallback callback);
	boolean handleErrorNotification(ErrorNotificationInfo errorNotificationInfo);

	void onDestroy();
}
