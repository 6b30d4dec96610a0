package com.bralevo.unified.commons.webkit;

/**
 * Receives the htcmd commands it was registered for.
 */
public interface HtcmdCommandHandler {

    void onCommand(Htcmd command);
}
