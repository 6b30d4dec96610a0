/*
 * Keeps the last jackpot values in two maps, one per notification kind. handleResponse fills the
 * maps, and dispatchEventIfNeed copies them into fresh notifications. Both methods lock on this
 * object, so an update and a snapshot from different threads do not interleave. isJackpotMessage
 * tells whether a message is one of the two kinds handleResponse reads.
 */
package com.bralevo.unified.network.message;

import com.bralevo.casino.common.types.game.response.JackpotUpdateInfo;
import com.bralevo.casino.common.types.game.response.JackpotUpdateRedesignInfo;
import com.bralevo.casino.common.types.game.response.JackpotUpdates;
import com.bralevo.casino.common.types.game.response.JackpotUpdatesRedesign;
import com.bralevo.casino.gateway.game.messages.JackpotUpdatesNotification;
import com.bralevo.casino.gateway.game.messages.JackpotUpdatesRedesignNotification;
import com.bralevo.core.client.api.IEventManager;
import com.bralevo.core.messages.api.ResponseMessage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers the latest jackpot values that came in through jackpot notifications (merged by game
 * or jackpot code, a newer value replacing an older one), so that they can be dispatched again to
 * handlers registered later, e.g. a game that opens after the last update.
 */
public class JackpotMessageHandler {

    /**
     * Keyed like the notification's own map. LinkedHashMap keeps the order in which each key first
     * arrived, and replacing a key's value does not move it.
     */
    private final Map<String, List<JackpotUpdates>> latestUpdates = new LinkedHashMap<>();
    private final Map<String, JackpotUpdatesRedesign> latestRedesignUpdates = new LinkedHashMap<>();

    /**
     * Covers both kinds that handleResponse understands; any other message is ignored there.
     */
    public boolean isJackpotMessage(ResponseMessage message) {
        return message instanceof JackpotUpdatesNotification || message instanceof JackpotUpdatesRedesignNotification;
    }

    public synchronized void handleResponse(ResponseMessage message) {
        if (message instanceof JackpotUpdatesNotification) {
            JackpotUpdateInfo info = ((JackpotUpdatesNotification) message).getData();
            // A message with no data or no map leaves the remembered values untouched.
            if (info != null && info.getJackpotUpdates() != null) {
                // putAll replaces a key's whole list and keeps the keys the message lacks: after
                // {A, B} then {B, C}, the map holds A from the first message and B and C from the
                // second.
                latestUpdates.putAll(info.getJackpotUpdates());
            }
        } else if (message instanceof JackpotUpdatesRedesignNotification) {
            JackpotUpdateRedesignInfo info = ((JackpotUpdatesRedesignNotification) message).getData();
            if (info != null && info.getJackpotUpdates() != null) {
                latestRedesignUpdates.putAll(info.getJackpotUpdates());
            }
        }
    }

    /**
     * Dispatches one notification of each kind holding every remembered value; nothing when no
     * jackpot notification has come in yet.
     */
    public void dispatchEventIfNeed(IEventManager eventManager) {
        JackpotUpdatesNotification notification = null;
        JackpotUpdatesRedesignNotification redesignNotification = null;
        // Only the copying into new info objects happens under the lock; the events are dispatched
        // after it, so handlers run without this object locked.
        synchronized (this) {
            if (!latestUpdates.isEmpty()) {
                JackpotUpdateInfo info = new JackpotUpdateInfo();
                for (Map.Entry<String, List<JackpotUpdates>> entry : latestUpdates.entrySet()) {
                    info.addUpdate(entry.getKey(), entry.getValue());
                }
                notification = new JackpotUpdatesNotification(info);
            }
            if (!latestRedesignUpdates.isEmpty()) {
                JackpotUpdateRedesignInfo info = new JackpotUpdateRedesignInfo();
                for (Map.Entry<String, JackpotUpdatesRedesign> entry : latestRedesignUpdates.entrySet()) {
                    info.addUpdate(entry.getKey(), entry.getValue());
                }
                redesignNotification = new JackpotUpdatesRedesignNotification(info);
            }
        }
        // Classic notifications go out before redesigned ones, and either is skipped when its map
        // was empty.
        if (notification != null) {
            eventManager.dispatchEvent(notification);
        }
        if (redesignNotification != null) {
            eventManager.dispatchEvent(redesignNotification);
        }
    }
}
