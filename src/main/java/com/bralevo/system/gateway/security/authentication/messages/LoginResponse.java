/*
 * Success reply to the casino login, carrying the session token info.
 */
package com.bralevo.system.gateway.security.authentication.messages;

import com.bralevo.core.messages.api.ResponseMessage;
import com.bralevo.system.common.types.api.security.authentication.LoginTokenInfo;
import com.bralevo.system.common.types.messages.MessagesEnum;

/**
 * Reply to a successful casino login.
 */
public class LoginResponse extends ResponseMessage {
    public static final int ID = MessagesEnum.LoginResponse.getId();

    /**
     * Null until filled in; toString then prints "token=null".
     */
    private LoginTokenInfo token;

    public LoginResponse() {
        super(ID);
    }

    public LoginTokenInfo getToken() {
        return token;
    }

    @Override
    public String toString() {
        // Prints the token info's toString, which includes its secret key.
        return "LoginResponse [ID=" + ID + ", umid=" + umid + ", token=" + token + "]";
    }
}
