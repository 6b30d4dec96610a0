/*
 * Decides which dialogs and view states to show from three streams once the game has loaded:
 * game-mode responses, user balance updates and table balance updates. The selected game mode
 * lives in the data source, where -1 means none chosen, 0 means real money and 1 means game bonus.
 * Every handler reads that value, and changeMode rewrites it. Subscriptions are held in one
 * composite created by the first onResume and disposed by onDestroy. onAutoPlayStart stores a
 * callback that autoPlayConfirmClicked later answers with a JSON string.
 */
package com.bralevo.gameplatform.regulations.type.it.controller;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.casino.common.types.game.notification.ErrorNotificationInfo;
import com.bralevo.casino.common.types.game.response.ItalyGameModeInfo;
import com.bralevo.gameplatform.regulations.type.it.data.DataSource;
import com.bralevo.gameplatform.regulations.type.it.ui.GameViewImpl;
import com.bralevo.ngm.messenger.api.IMessageCallback;
import com.bralevo.unified.commons.dialogs.italy.ItalyModel;
import com.bralevo.unified.commons.utils.rx.RxUtils;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class ControllerImpl implements Controller {

  private GameViewImpl view;
  private DataSource dataSource;
  /**
   * Created only when null, so repeated resumes do not stack subscriptions. It is reset to null on
   * destroy, so a later onResume subscribes again.
   */
  private CompositeDisposable subscription;
  private boolean skipModeChoose;
  private IMessageCallback autoPlayCallback;

  public ControllerImpl(GameViewImpl view, DataSource dataSource) {
    this.view = view;
    this.dataSource = dataSource;
  }

  @Override
  public void onResume(Completable gameLoadCompletable) {
    if (subscription == null) {
      subscription = new CompositeDisposable();

      // Each stream is paired with gameLoadCompletable through RxUtils.combineLatest, and each
      // handler receives the items of the second source.
      subscription.add(RxUtils
          .combineLatest(gameLoadCompletable, dataSource.observeItalyGameModeResponse())
          .subscribe(gameModeResponse -> {
            int gameCode = ((ItalyGameModeInfo) gameModeResponse.getData()).getGameCode();
            // The mode is stored before the view is notified, so later balance handlers see the
            // server's choice.
            dataSource.changeGameMode(gameCode);
            view.gameModeNotification(gameCode, isGameBonusModeAvailable());
          }));

      subscription.add(RxUtils
          .combineLatest(gameLoadCompletable, dataSource.observeUserBalance())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(balance -> {
            // Example: with mode 0 selected and nothing brought yet, the real-money transfer
            // dialog opens. With no mode selected and bonuses or free spins present, the mode
            // chooser opens. With no mode selected and neither present, changeMode(0, false) picks
            // real mode and asks for a transfer.
            if (dataSource.getSelectedGameMode() != -1) {
              if(dataSource.getModel().getBrought() == 0) {
                showBringMoneyDialog(dataSource.getSelectedGameMode());
              }
            } else {
              if (balance.hasGameBonuses() || dataSource.hasFreeSpins()) {
                view.showModeChooseDialog(dataSource.getModel());
              } else {
                changeMode(0, false);
              }
            }
            // View controls are refreshed after every balance update, whichever branch ran above.
            view.updateViewControls(
                dataSource.getSelectedGameMode() == 0,
          isGameBonusModeAvailable());
        }, Throwable::printStackTrace));

      subscription.add(RxUtils
          .combineLatest(gameLoadCompletable, dataSource.getTableBalance())
          .subscribe(tableBalance -> {
            view.setBalance(tableBalance.getBalance());
            // Example: with 5 free spins, a table balance of 0 and mode 1, the count is shown and
            // startFreeSpinsBonus(5) runs. With a balance of 1, only the count is shown.
            if (tableBalance.getFreeSpinsCount() > 0) {
              view.setFreeSpinsCount(tableBalance.getFreeSpinsCount());
              if ((dataSource.getSelectedGameMode() == 1) &&
                  (tableBalance.getBalance() == 0)) {
                view.startFreeSpinsBonus(tableBalance.getFreeSpinsCount());
              }
            }
          }));
    }
  }

  @Override
  public void onPause() {

  }

  @Override
  public void onModeSelected(int gameCode) {
    changeMode(gameCode, true);
  }

  @Override
  public void onWindowIdChanged() {
    skipModeChoose = true;
    dataSource.sendGameMode();
  }

  @Override
  public void bringMoney(long cents, int freeSpinBonuses) {
    view.showLoadingView();
    dataSource
        .bringMoney(cents, freeSpinBonuses)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(sessionCode -> {
              // Example: 1000 cents plus 3 bonuses at an fsbPrice of 200 gives 1000 + 600 = 1600,
              // which is shown with the session code.
              long generalBalance = cents + freeSpinBonuses * dataSource.getModel().getFsbPrice();
              view.hideLoadingView();
              view.showTransactionResult(generalBalance, sessionCode);
            }, throwable -> {
              Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
              view.hideLoadingView();
            });
  }

  @Override
  public void onTransactionResultShowed() {
    showChangeModeNotification();
  }

  @Override
  public void onBringMoneyClick() {
    view.showLoadingView();
    dataSource.updateUserBalance()
        .subscribe(balance -> {
          // The limit check runs on the refreshed balance, and equality already counts as reaching
          // the limit. The loading view is hidden on both the success path and the error path.
          if (dataSource.getTransferredAmount() >= dataSource.getLimit()) {
            view.showReachedLimitDialog(dataSource.getLimit());
          } else {
            showBringMoneyDialog(dataSource.getSelectedGameMode());
          }
          view.hideLoadingView();
        }, throwable -> {
          Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
          view.hideLoadingView();
        });
  }

  @Override
  public void autoPlayConfirmClicked(boolean b) {
    // Any exception from done is swallowed, including one raised when onAutoPlayStart has not yet
    // stored a callback.
    try {
      autoPlayCallback.done(createAutoplayStartResponse(b));
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onAutoPlayStart(IMessageCallback callback) {
    autoPlayCallback = callback;
  }

  /**
   * Example: true yields {"classifier":"AutoPlayStartResponse", "allow":true}.
   */
  private String createAutoplayStartResponse(boolean toAllow) {
    return String.format(
        "{\"classifier\":\"%s\", \"allow\":%s}",
        "AutoPlayStartResponse",
        toAllow);
  }

  @Override
  public boolean handleErrorNotification(ErrorNotificationInfo errorNotificationInfo) {
    boolean handled = false;
    Long errorCode = errorNotificationInfo.getErrorCode();
    // Only code 147 is consumed. Any other code returns false, so the caller handles it.
    if (errorCode == 147) {
      view.showErrorDialog(errorCode);
      handled = true;
    }
    return handled;
  }

  @Override
  public void onDestroy() {
    // Nulling after dispose lets a later onResume build fresh subscriptions.
    if (subscription != null && !subscription.isDisposed()) {
      subscription.dispose();
      subscription = null;
    }
  }

  private boolean hasBalanceForMode(int mode) {
    boolean balance = false;
    // Modes other than 0 and 1, including -1, report no balance.
    switch (mode) {
      case 0:
        balance = dataSource.getBalance().realMoneyBalance > 0;
        break;
      case 1:
        balance = dataSource.getBalance().hasGameBonuses() || dataSource.hasFreeSpins();
        break;
    }
    return balance;
  }

  private void changeMode(int gameMode, boolean autoSelect) {
    // The mode is stored for every value before the view reacts. Mode 0 switches the view directly
    // when the user picked it through onModeSelected, and opens the transfer dialog when it was
    // chosen automatically.
    dataSource.changeGameMode(gameMode);
    switch (gameMode) {
      case -1:
        view.closeGame();
        break;
      case 0:
        if (autoSelect) {
          view.switchToRealMode(isGameBonusModeAvailable());
        } else {
          showBringMoneyDialog(gameMode);
        }
        break;
      case 1:
        view.switchToGameBonusMode();
        break;
    }
  }

  private void showBringMoneyDialog(int mode) {
    // In mode 1 with nothing to transfer, the view falls back to real mode. Modes other than 0 and
    // 1 show nothing.
    boolean hasMoney = hasBalanceForMode(mode);
    switch (mode) {
      case 0:
        if (hasMoney) {
          view.showBringRealMoneyDialog(dataSource.getModel());
        } else {
          view.showInsufficeintBalanceForBringMoneyDialog();
        }
        break;
      case 1:
        if (hasMoney) {
          showBringDialogInBonusMode();
        } else {
          view.switchToRealMode();
        }
        break;
    }
  }

  private void showBringDialogInBonusMode() {
    ItalyModel.Balance balance = dataSource.getBalance();
    // Free spins and game bonuses together give the combined dialog, and either alone gives its
    // own dialog. When called from showBringMoneyDialog, at least one of them is present, because
    // hasBalanceForMode(1) checks the same two conditions.
    if (dataSource.hasFreeSpins() && balance.hasGameBonuses()) {
      view.showBringMultiBonusesDialog(dataSource.getModel());
    } else if (dataSource.hasFreeSpins()) {
      view.showBringFsbDialog(dataSource.getModel());
    } else if (balance.hasGameBonuses()) {
      view.showBringGameBonusDialog(dataSource.getModel());
    }
  }

  private void showChangeModeNotification() {
    // The notification is marked shown even when nothing was displayed, for example in mode 0
    // without bonus mode or in mode -1. It therefore happens at most once.
    if (!dataSource.isChangeModeNotificationShowed()) {
      int mode = dataSource.getSelectedGameMode();
      if (mode == 1) {
        view.showGameBonusModeAvailableNotification();
      } else if (mode == 0) {
        if (isGameBonusModeAvailable()) {
          view.showRealMoneyModeAvailableNotification();
        }
      }
      dataSource.onChangeModeNotificationShowed();
    }
  }

  private boolean isGameBonusModeAvailable() {
    // Uses the same test as hasBalanceForMode(1), so bonus-mode availability and having bonus
    // money to transfer always agree.
    return dataSource.getBalance().hasGameBonuses() || dataSource.hasFreeSpins();
  }
}
