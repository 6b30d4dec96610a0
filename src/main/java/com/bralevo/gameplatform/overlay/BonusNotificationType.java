package com.bralevo.gameplatform.overlay;

/**
 * Kind of notification shown in the game's notification panel.
 */
public enum BonusNotificationType {
    FREE_SPINS,
    GOLDEN_CHIPS,
    DEFAULT
}
