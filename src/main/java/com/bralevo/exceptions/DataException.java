package com.bralevo.exceptions;

/**
 * Thrown when loaded data is missing or malformed.
 */
public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
