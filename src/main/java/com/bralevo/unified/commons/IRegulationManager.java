package com.bralevo.unified.commons;

public interface IRegulationManager {

    /**
     * Whether the game may be played with bonus money.
     */
    boolean gameAvailableInBonusMode(String gameId);
}
