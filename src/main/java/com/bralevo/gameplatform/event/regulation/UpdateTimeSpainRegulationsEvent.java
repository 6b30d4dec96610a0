package com.bralevo.gameplatform.event.regulation;

/**
 * Time left of the Spanish session limit, in seconds. One instance is reused.
 */
public class UpdateTimeSpainRegulationsEvent {

    private volatile long time;

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
