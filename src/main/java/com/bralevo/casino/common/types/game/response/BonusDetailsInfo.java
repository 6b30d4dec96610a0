/*
 * Groups three bonus payloads, one each of BonusDataFSB, BonusDataGCB and BonusDataGSB, and any of
 * them may be null.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;

public class BonusDetailsInfo extends AbstractCasinoGameInfo {
    private BonusDataFSB fsbBonusSpecificInfo;
    private BonusDataGCB gcbBonusSpecificInfo;
    private BonusDataGSB gsbBonusSpecificInfo;

    public BonusDataFSB getFsbBonusSpecificInfo() {
        return fsbBonusSpecificInfo;
    }

    public BonusDataGCB getGcbBonusSpecificInfo() {
        return gcbBonusSpecificInfo;
    }

    public BonusDataGSB getGsbBonusSpecificInfo() {
        return gsbBonusSpecificInfo;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        // Each part prints through its own toString. With only an FSB part holding [x], the result
        // is BonusDetailsInfo [fsbBonusSpecificInfo=BonusDataFSB [gameCodes=[x]],
        // gcbBonusSpecificInfo=null, gsbBonusSpecificInfo=null, AbstractCasinoGameInfo []].
        return "BonusDetailsInfo [fsbBonusSpecificInfo=" + fsbBonusSpecificInfo + ", gcbBonusSpecificInfo="
                + gcbBonusSpecificInfo + ", gsbBonusSpecificInfo=" + gsbBonusSpecificInfo + ", "
                + super.toString() + "]";
    }
}
