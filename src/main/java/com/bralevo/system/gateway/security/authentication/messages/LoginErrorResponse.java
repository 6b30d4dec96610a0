package com.bralevo.system.gateway.security.authentication.messages;

import com.bralevo.core.messages.api.ResponseMessage;
import com.bralevo.system.common.types.api.security.authentication.LoginErrorInfo;
import com.bralevo.system.common.types.messages.MessagesEnum;

/**
 * Error reply to a casino login; the payload is the "error" object of the line.
 */
public class LoginErrorResponse extends ResponseMessage {
    public static final int ID = MessagesEnum.LoginErrorResponse.getId();

    private LoginErrorInfo error;

    public LoginErrorResponse() {
        super(ID);
    }

    public LoginErrorInfo getError() {
        return error;
    }

    @Override
    public String toString() {
        return "LoginErrorResponse [ID=" + ID + ", umid=" + umid + ", error=" + error + "]";
    }
}
