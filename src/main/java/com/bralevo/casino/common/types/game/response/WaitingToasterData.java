/*
 * Serializable holder of one toaster entry kept as a single raw JSON string; nothing here parses
 * or checks that text.
 */
package com.bralevo.casino.common.types.game.response;

import java.io.Serializable;

public class WaitingToasterData implements Serializable {
    private String toasterInfoJson;

    public String getToasterInfoJson() {
        return toasterInfoJson;
    }

    @Override
    public String toString() {
        return "WaitingToasterData [toasterInfoJson=" + toasterInfoJson + "]";
    }
}
