/*
 * Contract for the Italian regulation data layer: reactive streams of user balance, table balance
 * and game-mode replies from the server, plus direct access to a shared model holding the selected
 * game mode, the change-mode notification flag, the transfer limit and the transferred amount.
 */
package com.bralevo.gameplatform.regulations.type.it.data;

import com.bralevo.casino.gateway.game.messages.ItalyGameModeResponse;
import com.bralevo.unified.commons.dialogs.italy.ItalyModel;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface DataSource {
    Observable<ItalyModel.Balance> observeUserBalance();

    Single<ItalyModel.Balance> updateUserBalance();

    Observable<TableBalance> getTableBalance();

    Observable<ItalyGameModeResponse> observeItalyGameModeResponse();

    ItalyModel getModel();

    ItalyModel.Balance getBalance();

    boolean hasFreeSpins();

    int getSelectedGameMode();

    void changeGameMode(int mode);

    void sendGameMode();

    Single<String> bringMoney(long amount, int freeSpinBonuses);

    boolean isChangeModeNotificationShowed();

    void onChangeModeNotificationShowed();

    long getLimit();

    long getTransferredAmount();
}
