/*
 * Holds a dialog id and its string parameters. No setter or constructor assigns them, so both
 * getters return null unless the object is filled another way, such as deserialization.
 */
package com.bralevo.casino.common.types.authentication.notification;

import java.io.Serializable;
import java.util.List;

public class AcceptDialogInfo implements Serializable {
    private String dialogID;
    private List<String> parameters;

    public String getDialogID() {
        return dialogID;
    }

    public List<String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "AcceptDialogInfo [dialogID=" + dialogID + ", parameters=" + parameters + "]";
    }
}
