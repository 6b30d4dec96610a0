package com.bralevo.middle.ums;

/**
 * A UMS call that needs a session was made while no player was logged in.
 */
public class UmsNotAuthorizedException extends Exception {

    public UmsNotAuthorizedException() {
        super("No active UMS session");
    }
}
