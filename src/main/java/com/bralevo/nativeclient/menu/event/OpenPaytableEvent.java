package com.bralevo.nativeclient.menu.event;

/**
 * The player opened the paytable.
 */
public class OpenPaytableEvent {
}
