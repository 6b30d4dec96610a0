package com.bralevo.ngm.uicore.platform.services;

/**
 * Service the game reports its autoplay to.
 */
public interface AutoPlayTracker {

    void onAutoPlayStarted();

    void onAutoPlayStopped();
}
