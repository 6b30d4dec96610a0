package com.bralevo.unified.dialogs.virtualcard;

/**
 * The player info carries no active id token, so no QR code can be requested for the card.
 */
public class EmptyAccessIdToken extends Exception {

    public EmptyAccessIdToken() {
        super("Player has no active id token");
    }
}
