package com.bralevo.middle.userservice.login;

/**
 * Login stopped because the player must accept new terms and conditions: url is the page to show,
 * versionReference the version to accept (null when the server keeps it, as PAS does).
 */
public class TermsAndConditionsException extends Exception {

    private final String url;
    private final String versionReference;

    public TermsAndConditionsException(String url) {
        this(url, null);
    }

    public TermsAndConditionsException(String url, String versionReference) {
        super("Terms and conditions must be accepted: " + url);
        this.url = url;
        this.versionReference = versionReference;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionReference() {
        return versionReference;
    }
}
