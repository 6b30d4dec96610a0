package com.bralevo.middle.downloadmanager;

/**
 * A download answered with an HTTP status that is not accepted, e.g. 404.
 */
public class HttpException extends Exception {

    private final int code;

    public HttpException(int code) {
        super("HTTP " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
