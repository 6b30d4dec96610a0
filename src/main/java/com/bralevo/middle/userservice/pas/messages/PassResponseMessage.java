package com.bralevo.middle.userservice.pas.messages;

/**
 * Common part of every PAS script reply. An errorCode other than 0 is a failure; its text for the
 * player is the first action message, or else playerMessage.
 */
public class PassResponseMessage {

    private int errorCode;
    private String playerMessage;
    private Actions actions;

    public int getErrorCode() {
        return errorCode;
    }

    public String getPlayerMessage() {
        return playerMessage;
    }

    public Actions getActions() {
        return actions;
    }

    public static class Actions {

        private ActionMessage[] messages;

        public ActionMessage[] getMessages() {
            return messages;
        }
    }

    public static class ActionMessage {

        private String message;

        public String getMessage() {
            return message;
        }
    }
}
