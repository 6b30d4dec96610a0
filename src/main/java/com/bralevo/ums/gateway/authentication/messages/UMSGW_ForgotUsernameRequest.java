/*
 * Request built by IAuthenticationService.forgotUsername. Its three string fields are set only
 * through the setters and stored unchanged, so nothing here checks the birth date or email format.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class UMSGW_ForgotUsernameRequest extends RequestMessage {
    public static final int ID = MessagesEnum.UMSGW_ForgotUsernameRequest.getId();

    private String birthDate;
    private String email;
    private String casinoName;

    public UMSGW_ForgotUsernameRequest() {
        super(ID);
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCasinoName(String casinoName) {
        this.casinoName = casinoName;
    }
}
