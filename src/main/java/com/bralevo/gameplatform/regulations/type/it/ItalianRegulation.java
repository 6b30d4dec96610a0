/*
 * Connects a view, a data source and a controller for one regulation type, with the view and data
 * source sharing the lobby from the superclass. Lifecycle calls, alert button clicks, error
 * notifications and transfer requests are passed to the view, which hands them to the controller.
 * Balance reads and writes go to the table balance in real launch mode and to the game balance
 * otherwise. Whether there is money to transfer is worked out from the data source's cached
 * balance for the selected game mode.
 */
package com.bralevo.gameplatform.regulations.type.it;

import android.content.Context;
import android.os.Bundle;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.casino.common.types.game.notification.ErrorNotificationInfo;
import com.bralevo.gameplatform.GameLaunchMode;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.platform.Platform;
import com.bralevo.gameplatform.regulations.common.RegulationCallback;
import com.bralevo.gameplatform.regulations.data.entity.RegulationRecord;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.gameplatform.regulations.type.RegulationType;
import com.bralevo.gameplatform.regulations.type.it.controller.Controller;
import com.bralevo.gameplatform.regulations.type.it.controller.ControllerImpl;
import com.bralevo.gameplatform.regulations.type.it.data.DataSource;
import com.bralevo.gameplatform.regulations.type.it.data.DataSourceImpl;
import com.bralevo.gameplatform.regulations.type.it.ui.GameViewImpl;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Completable;

public class ItalianRegulation extends AbstractRegulation {

	public static final int GAME_SESSION_DEFAULT = 50_000;
	public static final int GAME_SESSION_LIMIT = 100_000;

	private GameViewImpl view;
	private DataSource dataSource;

	/**
	 * The controller needs both the view and the data source, and is then injected back into the
	 * view. The view must therefore exist before the controller, and must receive it before any
	 * lifecycle or dialog event reaches it.
	 */
	public ItalianRegulation(Context context, RegulationRecord record, ComponentProvider componentProvider) {
		super(context, record);
		view = new GameViewImpl(componentProvider, lobby);
		dataSource = new DataSourceImpl(componentProvider, lobby);
		Controller controller = new ControllerImpl(view, dataSource);
		view.injectController(controller);
	}

	@Override
	public void onResume(Completable gameLoadCompletable) {
		view.onResume(gameLoadCompletable);
	}

	@Override
	public void onPause() {
		view.onPause();
	}

	@Override
	public RegulationType getType() {
		return RegulationType.IT;
	}

	@Override
	public void injectPlatform(Platform platform) {
		// The superclass receives the platform first, so the base class and the view hold the same
		// instance.
		super.injectPlatform(platform);
		view.injectPlatform(platform);
	}

	@Override
	public boolean updateGameBalanceFromServer() {
		return false;
	}

	@Override
	public boolean skipBalanceFromGame() {
		return false;
	}

	@Override
	public boolean handleInsufficientBalance() {
		// Returning true reports the insufficient-balance case as handled here once the dialog has
		// been requested.
		view.showInsufficientBalanceDialog();
		return true;
	}

	public void showBringDialog() {
		view.showBringMoney();
	}

	@Override
	public void onAlertButtonClicked(int alertId, int buttonId, Bundle data) {
		// Alert ids are matched by their raw numbers. For alert 23, button 107 counts as
		// confirmation and any other button as refusal. For alert 26, only button 107 acts and
		// other buttons are ignored.
		if (alertId == 19) {
			view.onTransactionResultShowed();
		} else if (alertId == 23) {
			view.autoPlayConfirmClicked(buttonId == 107);
		} else if (alertId == 26) {
			switch (buttonId) {
				case 107:
					view.switchToRealMode();
					break;
			}
		}
	}

	@Override
	public boolean handleErrorNotification(ErrorNotificationInfo notificationInfo, RegulationCallback callback) {
		return view.handleErrorNotification(notificationInfo);
	}

	@Override
	public void setBalance(long value) {
		// Both branches tag the value with the lobby's currency code. getBalance reads from the
		// same store for the current launch mode, so a set followed by a get in that mode returns
		// the value.
		if (GameLaunchMode.REAL_MODE == lobby.getGameLaunchMode()) {
			lobby.setTableBalance(lobby.getCurrencyCode(), value);
		} else {
			lobby.setGameBalance(lobby.getCurrencyCode(), value);
		}
	}

	@Override
	public long getBalance() {
		return GameLaunchMode.REAL_MODE == lobby.getGameLaunchMode()
				? lobby.getTableBalance() : lobby.getGameBalance();
	}

	@Override
	public boolean hasMoneyToBring() {
		boolean hasMoney;
		// In mode 1, free spins or a positive bonus balance count as money. Any other mode,
		// including -1, counts only the real-money balance.
		if (dataSource.getSelectedGameMode() == 1) {
			hasMoney = dataSource.getBalance().freeSpins > 0 ||
					dataSource.getBalance().gameBonusBalance > 0;
		} else {
			hasMoney = dataSource.getBalance().realMoneyBalance > 0;
		}
		return hasMoney;
	}

	@Override
	public void onServerBalanceChanged() {
		super.onServerBalanceChanged();
		// The emitted balance is discarded and errors are only logged, so this call exists only
		// for the side effect of refreshing the data source.
		dataSource.updateUserBalance()
				.subscribe(balance -> {
				}, throwable -> Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable)));
	}

	@Override
	public void onDestroy() {
		view.onDestroy();
	}
}
