package com.bralevo.unified.commons.dialogs.spain;

/**
 * The session limits the player set: time limit and notice interval in seconds, loss limit in
 * cents.
 */
public class SessionLimitsEvent {

    public final long timeSeconds;
    public final long lossCents;
    public final long noticeSeconds;

    public SessionLimitsEvent(long timeSeconds, long lossCents, long noticeSeconds) {
        this.timeSeconds = timeSeconds;
        this.lossCents = lossCents;
        this.noticeSeconds = noticeSeconds;
    }
}
