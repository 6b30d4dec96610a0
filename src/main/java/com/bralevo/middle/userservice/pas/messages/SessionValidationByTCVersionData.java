package com.bralevo.middle.userservice.pas.messages;

/**
 * Terms and conditions the player has to accept: where to read them, and the reference that the
 * acceptance sends back.
 */
public class SessionValidationByTCVersionData {

    private String tcVersionUrl;
    private String termVersionReference;

    public String getTcVersionUrl() {
        return tcVersionUrl;
    }

    public String getTermVersionReference() {
        return termVersionReference;
    }
}
