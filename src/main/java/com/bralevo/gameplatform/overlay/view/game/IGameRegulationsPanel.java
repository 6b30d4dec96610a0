package com.bralevo.gameplatform.overlay.view.game;

import android.view.View;

/**
 * Regulation panel over a game showing the session's time left, bets, wins and the difference
 * between them. Amounts are in cents. setVisibility has View's own signature.
 */
public interface IGameRegulationsPanel {

    void setCurrency(String currency);

    void updateLimitDifference(long dxLossInCents);

    void updateLimitDifference(String dxLoss);

    void updateBets(long betsInCents);

    void updateWins(long winsInCents);

    void updateTimeLimit(long seconds);

    /**
     * For example 3725 gives "01:02:05".
     */
    String formatSecondsToDate(long seconds);

    View getView();

    void setVisibility(int visibility);
}
