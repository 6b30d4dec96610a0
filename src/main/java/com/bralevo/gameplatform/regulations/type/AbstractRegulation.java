/*
 * Base for regulation types, holding the context, the regulation record, a listener, an injected
 * platform and the lobby, and giving default answers for the regulation interface. The defaults
 * allow spins, handle no actions, alerts or error notifications, and run game messages at once;
 * subclasses override only what their regulation changes. Balance reads and writes go to the
 * lobby, while the currency code and sign come from the record's response, which updateCurrency
 * refreshes from the lobby.
 */
package com.bralevo.gameplatform.regulations.type;

import android.content.Context;
import android.os.Bundle;

import com.bralevo.casino.common.types.game.notification.ErrorNotificationInfo;
import com.bralevo.casino.gateway.game.messages.CasinoAlertNotification;
import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.platform.Platform;
import com.bralevo.gameplatform.regulations.common.RegulationAction;
import com.bralevo.gameplatform.regulations.common.RegulationCallback;
import com.bralevo.gameplatform.regulations.common.RegulationListener;
import com.bralevo.gameplatform.regulations.data.entity.RegulationRecord;
import com.bralevo.gameplatform.regulations.data.entity.RegulationResponse;

import io.reactivex.Completable;

public abstract class AbstractRegulation implements IRegulation {

    protected final Context context;
    protected RegulationRecord mRecord;
    protected RegulationListener mListener;
    protected Platform platform;
    protected final Lobby lobby;

    protected AbstractRegulation(Context context, RegulationRecord record) {
        this.context = context;
        mRecord = record;
        // The lobby is looked up once here from the platform singleton and kept for the object's
        // lifetime; updateCurrency looks it up again on each call.
        lobby = NCGamePlatform.get().getLobby();
    }

    public void injectPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setListener(RegulationListener listener) {
        mListener = listener;
    }

    public void onResume(Completable gameLoadedCompletable) {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    /**
     * Copies the lobby's currency code, sign and format into the record's response, so
     * getCurrencyCode and getCurrencySign reflect the lobby only after this has run.
     */
    public void updateCurrency() {
        RegulationResponse response = mRecord.getRegulationResponse();
        response.setCurrency(NCGamePlatform.get().getLobby().getCurrencyCode());
        response.getCurrencyFormat().setSymbol(NCGamePlatform.get().getLobby().getCurrencySign());
        response.getCurrencyFormat().updateWithLobbyFormat(NCGamePlatform.get().getLobby().getCurrencyFormat());
    }

    @Override
    public boolean sendAction(RegulationAction action, RegulationCallback callback) {
        return false;
    }

    @Override
    public boolean handleCasinoAlertNotification(CasinoAlertNotification response) {
        return false;
    }

    @Override
    public boolean handleErrorNotification(ErrorNotificationInfo errorNotificationInfo, RegulationCallback callback) {
        return false;
    }

    public RegulationRecord getRecord() {
        return mRecord;
    }

    @Override
    public String getCurrencySign() {
        return mRecord.getRegulationResponse().getCurrencyFormat().getSymbol();
    }

    @Override
    public String getCurrencyCode() {
        return mRecord.getRegulationResponse().getCurrency();
    }

    @Override
    public boolean canSpin(long balanceChangeInCents) {
        return true;
    }

    public boolean updateGameBalanceFromServer() {
        return true;
    }

    public boolean handleInsufficientBalance() {
        return false;
    }

    public boolean skipBalanceFromGame() {
        return true;

    }

    @Override
    public void handleGameErrorNotification(boolean isFatal) {
    }

    public void onAlertButtonClicked(int requestId, int buttonType, Bundle extras) {
    }

    @Override
    public void setBalance(long balance) {
        // The balance is stored under the lobby's current currency code, not the code held in the
        // record.
        lobby.setGameBalance(lobby.getCurrencyCode(), balance);
    }

    @Override
    public long getBalance() {
        return lobby.getGameBalance();
    }

    @Override
    public void handleGameMessage(Runnable runnable) {
        // Runs the message synchronously on the calling thread; subclasses can override this to
        // hold or reorder it.
        runnable.run();
    }

    @Override
    public boolean canShowWindowSessionDialogs() {
        return true;
    }

    @Override
    public boolean hasMoneyToBring() {
        return false;
    }

    @Override
    public void onServerBalanceChanged() {
    }

    @Override
    public boolean canShowLoginTimer() {
        return false;
    }

    @Override
    public boolean canShowClockWidget(boolean isRealMode) {
        return true;
    }
}
