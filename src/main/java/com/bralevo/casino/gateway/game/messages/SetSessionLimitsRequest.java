/*
 * Request message that carries session limits: a duration limit, a loss limit and a self-exclusion
 * duration in minutes. It takes its message id from MessagesEnumCasino and passes it to
 * AbstractGameRequest. It implements the read-only ISetSessionLimitsRequest view by overriding
 * that view's getters, while the setters exist only on this class.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.requests.ISetSessionLimitsRequest;

public class SetSessionLimitsRequest extends AbstractGameRequest implements
        ISetSessionLimitsRequest {
    private static final long serialVersionUID = -1032707244665758575L;
    public static final int ID = MessagesEnumCasino.CasinoSetSessionLimitsRequest.getId();

    /**
     * All three limits are boxed, so each one stays null unless its setter is called.
     */
    private Integer durationLimit;
    private Long lossLimit;
    private Long selfExclusionLimitDurationInMinutes;
    
    public SetSessionLimitsRequest() {
        super(ID);
    }

    @Override
    public Integer getDurationLimit() {
        return durationLimit;
    }

    @Override
    public Long getLossLimit() {
        return lossLimit;
    }

    public void setDurationLimit(Integer durationLimit) {
        this.durationLimit = durationLimit;
    }

    public void setLossLimit(Long lossLimit) {
        this.lossLimit = lossLimit;
    }

    @Override
    public Long getSelfExclusionLimitDurationInMinutes() {
        return selfExclusionLimitDurationInMinutes;
    }

    public void setSelfExclusionLimitDurationInMinutes(Long selfExclusionLimitDurationInMinutes) {
        this.selfExclusionLimitDurationInMinutes = selfExclusionLimitDurationInMinutes;
    }

    /**
     * Example output: SetSessionLimitsRequest [durationLimit=30, lossLimit=null,
     * selfExclusionLimitDurationInMinutes=1440].
     */
    @Override
    @GwtIncompatible
    public String toString() {
        return "SetSessionLimitsRequest [durationLimit=" + durationLimit + ", lossLimit=" + lossLimit
                + ", selfExclusionLimitDurationInMinutes=" + selfExclusionLimitDurationInMinutes + "]";
    }

}
