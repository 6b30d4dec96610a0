package com.bralevo.unified.commons.webkit;

/**
 * The JSON "message" param of the generic "command" htcmd. Class id 6 is a login with the given
 * credentials.
 */
public class HtcmdMessage {

    private int classId;
    private String customerID;
    private boolean stayOnPage;
    private String username;
    private String password;

    public int getClassId() {
        return classId;
    }

    public String getCustomerID() {
        return customerID;
    }

    /**
     * True when the page stays open and the login runs in the background.
     */
    public boolean isStayOnPage() {
        return stayOnPage;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
