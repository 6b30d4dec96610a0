package com.bralevo.middle.userservice.pas.messages;

/**
 * What the player must do before the session is valid. PAS sends it in one of two forms,
 * SessionValidationDataVer1 or SessionValidationDataVer2; both read the same way.
 */
public abstract class SessionValidationData {

    /**
     * The terms the player has to accept, or null when none.
     */
    public abstract SessionValidationByTCVersionData[] getSessionValidationByTCVersionData();

    /**
     * Non-null when the player has to change the password.
     */
    public abstract Object getSessionValidationByPasswordChangeData();
}
