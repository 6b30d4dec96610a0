/*
 * Read-only request view that exposes a duration limit, a loss limit and a self-exclusion duration
 * in minutes.
 */
package com.bralevo.casino.common.types.game.requests;

public interface ISetSessionLimitsRequest extends IGameRequest {
    Integer getDurationLimit();
    Long getLossLimit();
    Long getSelfExclusionLimitDurationInMinutes();
}
