/*
 * Holds one message string, which getMsg returns exactly as passed to the constructor.
 */
package com.bralevo.gameplatform.regulations.data.event;

public class SendMessageToGameEvent {

    private String msg;

    public SendMessageToGameEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
