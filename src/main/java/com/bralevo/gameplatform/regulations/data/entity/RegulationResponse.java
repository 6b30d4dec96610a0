/*
 * Game-facing regulation settings that Gson reads from the record's JSON and writes back out as
 * JSON through toString. Most values are final and fixed at load time. Three fields are set
 * afterwards: currency through setCurrency, helpRegulations with the text from HelpRegulations,
 * and the close-FSB flag. The close-FSB flag has no getter and only appears in the serialized
 * output. Fields without @SerializedName, namely classifier, currency and helpRegulations, use
 * their field names as JSON keys. Under Gson's default settings, null fields such as an unset
 * currency are left out of the output.
 */
package com.bralevo.gameplatform.regulations.data.entity;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class RegulationResponse {
    /**
     * Written into every toString output as "classifier":"IGetRegulationsResponse", next to the
     * settings.
     */
    private final String classifier = "IGetRegulationsResponse";

    @SerializedName("autoplay")
    private final int[] autoplay;

    @SerializedName("autospin")
    private final boolean autospin;

    @SerializedName("confirmDialog")
    private final boolean confirmDialog;

    @SerializedName("marvelJackpot")
    private final boolean marvelJackpot;

    @SerializedName("spinStopDisabled")
    private final boolean spinStopDisabled;

    @SerializedName("untilFeature")
    private final boolean untilFeature;

    @SerializedName("turboMode")
    private final boolean turboMode;

    /**
     * Two separate spin-duration values are read from different keys, "min_spin_duration" and
     * "minSpinDurationMiliseconds". Both are written back out, and nothing here derives one from
     * the other.
     */
    @SerializedName("min_spin_duration")
    private final long minSpinDuration;

    @SerializedName("currencyFormat")
    private final CurrencyFormat currencyFormat;

    /**
     * This field is not in the constructor, so it stays null until setCurrency is called, and it
     * is missing from the JSON until then.
     */
    private String currency;

    @SerializedName("timebasedJackpotEnabled")
    private final boolean timebasedJackpotEnabled;

    @SerializedName("turboModeEnabled")
    private final boolean turboModeEnabled;

    /**
     * Holds the key:value text built by HelpRegulations and is emitted as a single JSON string
     * under "helpRegulations".
     */
    private String helpRegulations;

    @SerializedName("minSpinDurationMiliseconds")
    private final long minSpinDurationMiliseconds;

    @SerializedName("spinStopButtonEnabled")
    private final boolean spinStopButtonEnabled;

    @SerializedName("skipWinLineTogglingEnabled")
    private final boolean skipWinLineTogglingEnabled;

    /**
     * Serialized as "closeFSBButtonEnabled". Being a primitive, it is written as false when it has
     * never been set.
     */
    @SerializedName("closeFSBButtonEnabled")
    private boolean isCloseFsbButtonEnabled;

    /**
     * currency, helpRegulations and the close-FSB flag are not parameters, so they keep their
     * defaults after construction.
     */
    public RegulationResponse(int[] autoplay, boolean autospin, boolean confirmDialog, boolean marvelJackpot, boolean spinStopDisabled,
                              boolean untilFeature, boolean turboMode, long minSpinDuration, CurrencyFormat currencyFormat,
                              boolean timebasedJackpotEnabled, boolean turboModeEnabled, long minSpinDurationMiliseconds, boolean spinStopButtonEnabled, boolean skipWinLineTogglingEnabled) {
        this.autoplay = autoplay;
        this.autospin = autospin;
        this.confirmDialog = confirmDialog;
        this.marvelJackpot = marvelJackpot;
        this.spinStopDisabled = spinStopDisabled;
        this.untilFeature = untilFeature;
        this.turboMode = turboMode;
        this.minSpinDuration = minSpinDuration;
        this.currencyFormat = currencyFormat;
        this.timebasedJackpotEnabled = timebasedJackpotEnabled;
        this.turboModeEnabled = turboModeEnabled;
        this.minSpinDurationMiliseconds = minSpinDurationMiliseconds;
        this.spinStopButtonEnabled = spinStopButtonEnabled;
        this.skipWinLineTogglingEnabled = skipWinLineTogglingEnabled;
    }

    public String getClassifier() {
        return classifier;
    }

    public int[] getAutoplay() {
        return autoplay;
    }

    public boolean isAutospin() {
        return autospin;
    }

    public boolean isConfirmDialog() {
        return confirmDialog;
    }

    public boolean isMarvelJackpot() {
        return marvelJackpot;
    }

    public boolean isSpinStopDisabled() {
        return spinStopDisabled;
    }

    public boolean isUntilFeature() {
        return untilFeature;
    }

    public boolean isTurboMode() {
        return turboMode;
    }

    public long getMinSpinDuration() {
        return minSpinDuration;
    }

    public CurrencyFormat getCurrencyFormat() {
        return currencyFormat;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isTimebasedJackpotEnabled() {
        return timebasedJackpotEnabled;
    }

    public String getHelpRegulations() {
        return helpRegulations;
    }

    public void setHelpRegulations(String helpRegulations) {
        this.helpRegulations = helpRegulations;
    }

    public boolean isTurboModeEnabled() {
        return turboModeEnabled;
    }

    public long isMinSpinDurationMiliseconds() {
        return minSpinDurationMiliseconds;
    }

    public boolean isSpinStopButtonEnabled() {
        return spinStopButtonEnabled;
    }

    public boolean isSkipWinLineTogglingEnabled() {
        return skipWinLineTogglingEnabled;
    }


    public void setCloseFsbButtonEnabled(boolean closeFsbButtonEnabled) {
        isCloseFsbButtonEnabled = closeFsbButtonEnabled;
    }

    @Override
    public String toString() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

}
