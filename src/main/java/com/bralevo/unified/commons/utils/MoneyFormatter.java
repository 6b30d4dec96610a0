package com.bralevo.unified.commons.utils;

/**
 * Formats an amount given in cents for display, with the currency of the player.
 */
public interface MoneyFormatter {

    String formatMoney(long money);
}
