/*
 * Single-object form, adapted to the common array-based contract.
 */
package com.bralevo.middle.userservice.pas.messages;

/**
 * Session validation data whose entries are single objects.
 */
public class SessionValidationDataVer2 extends SessionValidationData {

    private SessionValidationByTCVersionData sessionValidationByTCVersionData;
    private Object sessionValidationByPasswordChangeData;

    @Override
    public SessionValidationByTCVersionData[] getSessionValidationByTCVersionData() {
        // A single terms entry is wrapped in a new one-element array, so callers iterate it like
        // the array form; a missing entry stays null rather than becoming an empty array.
        return sessionValidationByTCVersionData == null
                ? null
                : new SessionValidationByTCVersionData[]{sessionValidationByTCVersionData};
    }

    @Override
    public Object getSessionValidationByPasswordChangeData() {
        return sessionValidationByPasswordChangeData;
    }
}
