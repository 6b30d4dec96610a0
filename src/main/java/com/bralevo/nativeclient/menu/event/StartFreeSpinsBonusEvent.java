package com.bralevo.nativeclient.menu.event;

/**
 * The player started the free spins bonus.
 */
public class StartFreeSpinsBonusEvent {
}
