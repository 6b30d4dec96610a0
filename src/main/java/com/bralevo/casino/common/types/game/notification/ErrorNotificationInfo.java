package com.bralevo.casino.common.types.game.notification;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import com.bralevo.casino.common.types.game.response.AbstractCasinoGameInfo;
import java.util.List;

/**
 * A game error. The params are a flat key/value list: each key is followed by its value.
 */
public class ErrorNotificationInfo extends AbstractCasinoGameInfo {
    private Long errorCode;
    private List<String> errorParams;

    public Long getErrorCode() {
        return errorCode;
    }

    public List<String> getErrorParams() {
        return errorParams;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "ErrorNotificationInfo [errorCode=" + errorCode + ", errorParams=" + errorParams + ", "
                + super.toString() + "]";
    }
}
