package com.bralevo.gameplatform.regulations.type;

import com.bralevo.casino.common.types.game.notification.ErrorNotificationInfo;
import com.bralevo.casino.gateway.game.messages.CasinoAlertNotification;
import com.bralevo.gameplatform.regulations.common.RegulationAction;
import com.bralevo.gameplatform.regulations.common.RegulationCallback;
import com.bralevo.unified.commons.RegulationDialogPolicy;

/**
 * The interface defines actions related to a regulation that can be performed.
 */
public interface IRegulation extends RegulationDialogPolicy {

    /**
     * Each implementation returns its own fixed constant.
     */
    RegulationType getType();

    /**
     * Gets the regulation currency code
     *
     * @return currency code
     */
    String getCurrencyCode();

    /**
     * Gets currency sign for this currency
     *
     * @return currency sign
     */
    String getCurrencySign();

    /**
     * Sends some action to the associated regulation. Implementation of this method is regulation type specific.
     *
     * @param action action
     * @param callback callback for action
     *
     * @return true if the action was handled; false otherwise
     */
    boolean sendAction(RegulationAction action, RegulationCallback callback);

    /**
     * Handles {@link CasinoAlertNotification} for regulations level
     *
     * @param response alert notification
     * @return <code>true</code> if alert was processed by the regulation, <code>false</code> otherwise
     */
    boolean handleCasinoAlertNotification(CasinoAlertNotification response);

    /**
     * Returns true when the regulation handled the error itself. The base implementation always
     * returns false.
     */
    boolean handleErrorNotification(ErrorNotificationInfo errorNotificationInfo, RegulationCallback callback);

    /**
     * Checks spin availability for the regulation
     *
     * @param betSum bet sum
     * @return <code>true</code> if spin is allowed, <code>false</code> otherwise
     */
    boolean canSpin(long betSum);

    /**
     * Method which is responsible for handling game error notifications
     *
     * @param isFatal whether the error is fatal
     */
    void handleGameErrorNotification(boolean isFatal);

    /**
     * Sets balance in current regulatory policy
     *
     * @param balance new balance
     */
    void setBalance(long balance);
    /**
     * Gets balance of the regulation
     *
     * @return balance
     */
    long getBalance();

    /**
     * Called when the server reports a balance change. The base implementation does nothing.
     */
    void onServerBalanceChanged();

    /**
     * Implementations decide when the runnable runs. The base class runs it at once.
     */
    void handleGameMessage(Runnable runnable);

    boolean hasMoneyToBring();

    /**
     * The base implementation returns true in both modes.
     */
    boolean canShowClockWidget(boolean isRealMode);

    /**
     * The base implementation returns false. DKRegulation follows the lobby setting instead.
     */
    boolean canShowLoginTimer();

}
