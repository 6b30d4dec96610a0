package com.bralevo.nativeclient.menu.event;

/**
 * The player opened the cashier.
 */
public class OpenCashierEvent {
}
