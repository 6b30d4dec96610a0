/*
 * Reply payload grouping five lists of pending items, one per kind: logins, alerts, dialog
 * messages, dialogs and toasters. Each getter returns its list as stored, and toString prints all
 * five followed by the inherited fields.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import java.util.List;

public class WaitingMessagesInfo extends AbstractCasinoGameInfo {
    /**
     * Any of these lists may be null when that kind was not filled in, and toString then shows,
     * say, waitingAlerts=null. A present list prints each element through that element's own
     * toString.
     */
    private List<WaitingLoginData> waitingLogins;
    private List<WaitingAlertData> waitingAlerts;
    private List<WaitingDialogMessageData> waitingDialogMessages;
    private List<WaitingDialogData> waitingDialogs;
    private List<WaitingToasterData> waitingToasterMessages;

    public List<WaitingLoginData> getWaitingLogins() {
        return waitingLogins;
    }

    public List<WaitingAlertData> getWaitingAlerts() {
        return waitingAlerts;
    }

    public List<WaitingDialogMessageData> getWaitingDialogMessages() {
        return waitingDialogMessages;
    }

    public List<WaitingDialogData> getWaitingDialogs() {
        return waitingDialogs;
    }

    public List<WaitingToasterData> getWaitingToasterMessages() {
        return waitingToasterMessages;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "WaitingMessagesInfo [waitingLogins=" + waitingLogins + ", waitingAlerts=" + waitingAlerts
                + ", waitingDialogMessages=" + waitingDialogMessages + ", waitingDialogs=" + waitingDialogs
                + ", waitingToasterMessages=" + waitingToasterMessages + ", " + super.toString() + "]";
    }
}
