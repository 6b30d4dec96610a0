package com.bralevo.middle.model.user;

/**
 * The user name and the time of the previous login, as the login response gives it.
 */
public class LastLoginInfo {

    private final String userName;

    private final String lastLoginDate;

    public LastLoginInfo(String userName, String lastLoginDate) {
        this.userName = userName;
        this.lastLoginDate = lastLoginDate;
    }

    public String getUserName() {
        return userName;
    }

    public String getLastLoginDate() {
        return lastLoginDate;
    }

    @Override
    public String toString() {
        return "LastLoginInfo{userName=" + userName + ", lastLoginDate=" + lastLoginDate + "}";
    }
}
