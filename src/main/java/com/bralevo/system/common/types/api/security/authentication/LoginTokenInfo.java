package com.bralevo.system.common.types.api.security.authentication;

import java.io.Serializable;

/**
 * The casino session of a successful login: its secret key, the player's currency and the login
 * time as "yyyy-MM-dd HH:mm:ss".
 */
public class LoginTokenInfo implements Serializable {
    private String secretKey;
    private String currency;
    private String loginTime;

    public String getSecretKey() {
        return secretKey;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLoginTime() {
        return loginTime;
    }

    @Override
    public String toString() {
        return "LoginTokenInfo [secretKey=" + secretKey + ", currency=" + currency + ", loginTime="
                + loginTime + "]";
    }
}
