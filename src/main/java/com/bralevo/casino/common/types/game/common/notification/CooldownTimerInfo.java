/*
 * Carries three Long fields that have only getters. They stay null unless filled in another way,
 * so callers that unbox them must handle null.
 */
package com.bralevo.casino.common.types.game.common.notification;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import com.bralevo.casino.common.types.game.response.AbstractCasinoGameInfo;

/**
 * Net-loss cool-down state: current value and time to reset in seconds, limit in minutes.
 */
public class CooldownTimerInfo extends AbstractCasinoGameInfo {
    private Long currentValue;
    private Long limit;
    private Long timeToReset;

    public Long getCurrentValue() {
        return currentValue;
    }

    public Long getLimit() {
        return limit;
    }

    public Long getTimeToReset() {
        return timeToReset;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        // With currentValue 5, limit 60 and timeToReset 120, this yields CooldownTimerInfo
        // [currentValue=5, limit=60, timeToReset=120, AbstractCasinoGameInfo []].
        return "CooldownTimerInfo [currentValue=" + currentValue + ", limit=" + limit + ", timeToReset="
                + timeToReset + ", " + super.toString() + "]";
    }
}
