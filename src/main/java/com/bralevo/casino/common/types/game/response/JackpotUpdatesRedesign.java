/*
 * Describes one redesigned jackpot level through eight fields. Their plain getters and setters
 * accept any value, including null. level and guaranteedHitTime are strings, not numbers or times.
 */
package com.bralevo.casino.common.types.game.response;

import java.io.Serializable;

public class JackpotUpdatesRedesign implements Serializable {
    /**
     * gameCode is a String, unlike the int game code of ItalyGameModeInfo.
     */
    private String gameCode;
    private String level;
    private String guaranteedHitTime;
    /**
     * The five Double fields are boxed, so unboxing an unset one into a double throws
     * NullPointerException.
     */
    private Double betMult;
    private Double seedMult;
    private Double fixedWin;
    private Double maxBet;
    private Double maxWin;

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGuaranteedHitTime() {
        return guaranteedHitTime;
    }

    public void setGuaranteedHitTime(String guaranteedHitTime) {
        this.guaranteedHitTime = guaranteedHitTime;
    }

    public Double getBetMult() {
        return betMult;
    }

    public void setBetMult(Double betMult) {
        this.betMult = betMult;
    }

    public Double getSeedMult() {
        return seedMult;
    }

    public void setSeedMult(Double seedMult) {
        this.seedMult = seedMult;
    }

    public Double getFixedWin() {
        return fixedWin;
    }

    public void setFixedWin(Double fixedWin) {
        this.fixedWin = fixedWin;
    }

    public Double getMaxBet() {
        return maxBet;
    }

    public void setMaxBet(Double maxBet) {
        this.maxBet = maxBet;
    }

    public Double getMaxWin() {
        return maxWin;
    }

    public void setMaxWin(Double maxWin) {
        this.maxWin = maxWin;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order. Doubles print through Double.toString, so a maxWin
        // of 10000000.0 appears as maxWin=1.0E7, while one of 250.0 appears as maxWin=250.0.
        return "JackpotUpdatesRedesign [gameCode=" + gameCode + ", level=" + level + ", guaranteedHitTime="
                + guaranteedHitTime + ", betMult=" + betMult + ", seedMult=" + seedMult + ", fixedWin="
                + fixedWin + ", maxBet=" + maxBet + ", maxWin=" + maxWin + "]";
    }
}
