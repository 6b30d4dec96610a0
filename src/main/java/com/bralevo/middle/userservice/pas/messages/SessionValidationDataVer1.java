/*
 * Array form of the validation data: getters return the parsed arrays as they are, so several
 * terms versions can appear and a present password-change entry comes back as an Object array.
 */
package com.bralevo.middle.userservice.pas.messages;

/**
 * Session validation data whose entries are arrays.
 */
public class SessionValidationDataVer1 extends SessionValidationData {

    private SessionValidationByTCVersionData[] sessionValidationByTCVersionData;
    private Object[] sessionValidationByPasswordChangeData;

    @Override
    public SessionValidationByTCVersionData[] getSessionValidationByTCVersionData() {
        return sessionValidationByTCVersionData;
    }

    @Override
    public Object getSessionValidationByPasswordChangeData() {
        return sessionValidationByPasswordChangeData;
    }
}
