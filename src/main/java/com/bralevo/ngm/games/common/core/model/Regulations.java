/*
 * Carries the regulation flags and values the platform reports, as a mutable bean with one setter
 * per field and no validation. Most flags default to false, and the number and text fields to 0 or
 * null. Jackpot tickers and closing FSB default to true, so they stay allowed unless the platform
 * turns them off. The autoplay list starts empty rather than null.
 */
package com.bralevo.ngm.games.common.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the platform's regulation sets for the game.
 */
public class Regulations {

    /**
     * This flag and the five below are false until set, so each restriction or feature is off when
     * the platform says nothing about it.
     */
    private boolean turboModeEnabled;
    private boolean skipMarvelPlayingRound;
    private boolean forbidAutoplayMode;
    private boolean forbidUntilFeature;
    private boolean showConfirmAutoplayDialog;
    private boolean spinStopDisabled;
    /**
     * Starts empty, but the setter stores the given list itself. Passing null makes the getter
     * return null, and later changes to the caller's list show here.
     */
    private List<Integer> autoplayValues = new ArrayList<>();
    /**
     * Any value set is returned as is; this class does not bound or check it.
     */
    private int minSpinDuration;
    /**
     * Null until set.
     */
    private String helpRegulations;
    /**
     * Defaults to true, unlike the other flags, so tickers stay available when the platform never
     * sets this.
     */
    private boolean jackpotTickersAvailable = true;
    /**
     * Also true by default, so closing FSB is allowed unless it is set to false.
     */
    private boolean allowCloseFSB = true;

    public boolean isTurboModeEnabled() {
        return turboModeEnabled;
    }

    public void setTurboModeEnabled(boolean turboModeEnabled) {
        this.turboModeEnabled = turboModeEnabled;
    }

    public boolean isSkipMarvelPlayingRound() {
        return skipMarvelPlayingRound;
    }

    public void setSkipMarvelPlayingRound(boolean skipMarvelPlayingRound) {
        this.skipMarvelPlayingRound = skipMarvelPlayingRound;
    }

    public boolean isForbidAutoplayMode() {
        return forbidAutoplayMode;
    }

    public void setForbidAutoplayMode(boolean forbidAutoplayMode) {
        this.forbidAutoplayMode = forbidAutoplayMode;
    }

    public boolean isForbidUntilFeature() {
        return forbidUntilFeature;
    }

    public void setForbidUntilFeature(boolean forbidUntilFeature) {
        this.forbidUntilFeature = forbidUntilFeature;
    }

    public boolean isShowConfirmAutoplayDialog() {
        return showConfirmAutoplayDialog;
    }

    public void setShowConfirmAutoplayDialog(boolean showConfirmAutoplayDialog) {
        this.showConfirmAutoplayDialog = showConfirmAutoplayDialog;
    }

    public boolean isSpinStopDisabled() {
        return spinStopDisabled;
    }

    public void setSpinStopDisabled(boolean spinStopDisabled) {
        this.spinStopDisabled = spinStopDisabled;
    }

    /**
     * The numbers of spins the player may choose for autoplay.
     */
    public List<Integer> getAutoplayValues() {
        return autoplayValues;
    }

    public void setAutoplayValues(List<Integer> autoplayValues) {
        this.autoplayValues = autoplayValues;
    }

    /**
     * 0 means no minimum.
     */
    public int getMinSpinDuration() {
        return minSpinDuration;
    }

    public void setMinSpinDuration(int minSpinDuration) {
        this.minSpinDuration = minSpinDuration;
    }

    public String getHelpRegulations() {
        return helpRegulations;
    }

    public void setHelpRegulations(String helpRegulations) {
        this.helpRegulations = helpRegulations;
    }

    public boolean isJackpotTickersAvailable() {
        return jackpotTickersAvailable;
    }

    public void setJackpotTickersAvailable(boolean jackpotTickersAvailable) {
        this.jackpotTickersAvailable = jackpotTickersAvailable;
    }

    public boolean isAllowCloseFSB() {
        return allowCloseFSB;
    }

    public void setAllowCloseFSB(boolean allowCloseFSB) {
        this.allowCloseFSB = allowCloseFSB;
    }
}
