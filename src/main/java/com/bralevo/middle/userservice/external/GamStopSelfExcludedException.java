package com.bralevo.middle.userservice.external;

/**
 * The player is self-excluded through GamStop; the message is the server's text for the player.
 */
public class GamStopSelfExcludedException extends Exception {

    public GamStopSelfExcludedException(String message) {
        super(message);
    }
}
