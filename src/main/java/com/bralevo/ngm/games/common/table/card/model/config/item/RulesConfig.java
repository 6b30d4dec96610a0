/*
 * Mutable bean for the table game's rule settings, filled through its setters with no validation.
 */
package com.bralevo.ngm.games.common.table.card.model.config.item;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules item of the table game's config.
 */
public class RulesConfig {

    /**
     * Starts empty, but the setter keeps the given list itself, so a null set here comes back from
     * the getter.
     */
    private List<String> sideBetTypes = new ArrayList<>();
    /**
     * This flag and the two below default to false until set.
     */
    private boolean newSideBetsFlow;
    /**
     * Defaults to one deck; the setter accepts any int, including 0 or negative values.
     */
    private int decksCount = 1;
    private boolean bothHandsSupported;
    private boolean gcDeductionEnabled;

    public List<String> getSideBetTypes() {
        return sideBetTypes;
    }

    public void setSideBetTypes(List<String> sideBetTypes) {
        this.sideBetTypes = sideBetTypes;
    }

    public boolean isNewSideBetsFlow() {
        return newSideBetsFlow;
    }

    public void setNewSideBetsFlow(boolean newSideBetsFlow) {
        this.newSideBetsFlow = newSideBetsFlow;
    }

    public int getDecksCount() {
        return decksCount;
    }

    public void setDecksCount(int decksCount) {
        this.decksCount = decksCount;
    }

    public boolean isBothHandsSupported() {
        return bothHandsSupported;
    }

    public void setBothHandsSupported(boolean bothHandsSupported) {
        this.bothHandsSupported = bothHandsSupported;
    }

    public boolean isGcDeductionEnabled() {
        return gcDeductionEnabled;
    }

    public void setGcDeductionEnabled(boolean gcDeductionEnabled) {
        this.gcDeductionEnabled = gcDeductionEnabled;
    }
}
