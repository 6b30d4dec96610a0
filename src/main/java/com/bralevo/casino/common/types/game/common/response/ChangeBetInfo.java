/*
 * Info payload that carries a bet amount, a list of walker positions, a reel set number and a list
 * of reel stops. Every field is boxed or a list and stays null until set, so readers must handle
 * absent values. Each setter stores the list reference it is given.
 */
package com.bralevo.casino.common.types.game.common.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import com.bralevo.casino.common.types.game.response.AbstractCasinoGameInfo;

import java.util.List;

public class ChangeBetInfo extends AbstractCasinoGameInfo {

    /**
     * Because this is boxed, an unset bet reads as null, not 0.
     */
    private Long bet;
    private List<Integer> walkersPositions;
    private Integer reelset;
    private List<Integer> reelstops;

    public ChangeBetInfo() {
    }

    public Long getBet() {
        return bet;
    }

    public void setBet(Long bet) {
        this.bet = bet;
    }

    public List<Integer> getWalkersPositions() {
        return walkersPositions;
    }

    public void setWalkersPositions(List<Integer> walkersPositions) {
        this.walkersPositions = walkersPositions;
    }

    public Integer getReelset() {
        return reelset;
    }

    public void setReelset(Integer reelset) {
        this.reelset = reelset;
    }

    public List<Integer> getReelstops() {
        return reelstops;
    }

    public void setReelstops(List<Integer> reelstops) {
        this.reelstops = reelstops;
    }

    /**
     * Each list prints through its own toString, so stops 1, 4 and 2 show as reelstops=[1, 4, 2],
     * and a null field prints as null.
     */
    @Override
    @GwtIncompatible
    public String toString() {
        final StringBuilder sb = new StringBuilder("ChangeBetInfo{");
        sb.append("bet=").append(bet);
        sb.append(", walkersPositions=").append(walkersPositions);
        sb.append(", reelset=").append(reelset);
        sb.append(", reelstops=").append(reelstops);
        sb.append('}');
        return sb.toString();
    }

}
