/*
 * One regulation profile as read from the regulations_list resource, holding feature switches for
 * a regulation type and a nested RegulationResponse. Gson fills the final fields by reflection,
 * and the JSON keys differ from the field names in places, such as "id" for type and
 * "realityCheck" for realityCheckEnabled. RegulationsProvider keys its map by type. Apart from its
 * own final fields, the nested response is the part that other code changes after loading, through
 * setters on RegulationResponse.
 */
package com.bralevo.gameplatform.regulations.data.entity;

import com.google.gson.annotations.SerializedName;
import com.bralevo.gameplatform.regulations.type.RegulationType;

public class RegulationRecord {

    /**
     * This value is the key RegulationsProvider uses in its lookup map, and it is what the
     * regulation factory switches on.
     */
    @SerializedName("id")
    private final RegulationType type;

    @SerializedName("autoplayDialogEnabled")
    private final boolean autoplayDialogEnabled;

    @SerializedName("realityCheck")
    private final boolean realityCheckEnabled;

    @SerializedName("depositDialogEnabled")
    private final boolean depositDialogEnabled;

    @SerializedName("timeAndLossEnabled")
    private final boolean timeAndLossEnabled;

    @SerializedName("panicButtonEnabled")
    private final boolean panicButtonEnabled;

    /**
     * The same response object is later filled with help text and a close-FSB flag by
     * Regulations.getRegulationsString, so those changes are visible to every holder of this
     * record.
     */
    @SerializedName("regulationResponse")
    private final RegulationResponse regulationResponse;

    @SerializedName("netLossCoolDownEnabled")
    private final boolean netLossCoolDownEnabled;

    public boolean isNetLossCoolDownEnabled() {
        return netLossCoolDownEnabled;
    }

    /**
     * The argument order is not the field order: netLossCoolDownEnabled comes before
     * regulationResponse, so keep positional calls aligned with this signature.
     */
    public RegulationRecord(RegulationType type, boolean autoplayDialogEnabled, boolean realityCheckEnabled,
                            boolean depositDialogEnabled, boolean timeAndLossEnabled, boolean panicButtonEnabled,
                            boolean netLossCoolDownEnabled,
                            RegulationResponse regulationResponse) {
        this.type = type;
        this.autoplayDialogEnabled = autoplayDialogEnabled;
        this.realityCheckEnabled = realityCheckEnabled;
        this.depositDialogEnabled = depositDialogEnabled;
        this.timeAndLossEnabled = timeAndLossEnabled;
        this.panicButtonEnabled = panicButtonEnabled;
        this.regulationResponse = regulationResponse;
        this.netLossCoolDownEnabled = netLossCoolDownEnabled;
    }

    public RegulationType getType() {
        return type;
    }

    public boolean isAutoplayDialogEnabled() {
        return autoplayDialogEnabled;
    }

    public boolean isRealityCheckEnabled() {
        return realityCheckEnabled;
    }

    public boolean isDepositDialogEnabled() {
        return depositDialogEnabled;
    }

    public boolean isTimeAndLossEnabled() {
        return timeAndLossEnabled;
    }

    public boolean isPanicButtonEnabled() {
        return panicButtonEnabled;
    }

    public RegulationResponse getRegulationResponse() {
        return regulationResponse;
    }

}
