/*
 * Serializable record of one waiting login item: a template id, message text and a type string,
 * exposed through getters and printed in bracketed name=value form by toString.
 */
package com.bralevo.casino.common.types.game.response;

import java.io.Serializable;

public class WaitingLoginData implements Serializable {
    private String templateId;
    private String message;
    private String type;

    public String getTemplateId() {
        return templateId;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "WaitingLoginData [templateId=" + templateId + ", message=" + message + ", type=" + type + "]";
    }
}
