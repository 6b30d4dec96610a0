/*
 * Read-only reply payload with two code strings, a date kept as text and two running totals.
 * toString prints these ahead of the inherited fields.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;

public class RegulatorLoginInfo extends AbstractCasinoGameInfo {
    private String aamsCode;
    private String ropCode;
    private String ropDate;
    /**
     * Held as a long, so totals above Integer.MAX_VALUE (2,147,483,647) still fit. If never
     * assigned, it reads 0.
     */
    private long totalTransferAmountInCents;
    private long totalTransferFSBs;

    public String getAamsCode() {
        return aamsCode;
    }

    public String getRopCode() {
        return ropCode;
    }

    /**
     * ropDate stays a String; nothing here parses it or checks its format.
     */
    public String getRopDate() {
        return ropDate;
    }

    public long getTotalTransferAmountInCents() {
        return totalTransferAmountInCents;
    }

    public long getTotalTransferFSBs() {
        return totalTransferFSBs;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "RegulatorLoginInfo [aamsCode=" + aamsCode + ", ropCode=" + ropCode + ", ropDate=" + ropDate
                + ", totalTransferAmountInCents=" + totalTransferAmountInCents + ", totalTransferFSBs="
                + totalTransferFSBs + ", " + super.toString() + "]";
    }
}
