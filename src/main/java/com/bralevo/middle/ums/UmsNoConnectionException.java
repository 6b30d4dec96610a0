package com.bralevo.middle.ums;

/**
 * A UMS call was made while there was no gateway connection.
 */
public class UmsNoConnectionException extends Exception {

    public UmsNoConnectionException() {
        super("No connection to the UMS gateway");
    }
}
