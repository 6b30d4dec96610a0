package com.bralevo.nativeclient.menu.event;

/**
 * The player pressed the panic button.
 */
public class SendPanicEvent {
}
