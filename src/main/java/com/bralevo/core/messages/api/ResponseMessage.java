package com.bralevo.core.messages.api;

/**
 * A message that the gateway sends: a response, an error response or a notification. "umid" is
 * the gateway's number for the message.
 */
public class ResponseMessage implements IMessage {

    protected int ID;
    protected int umid;

    public ResponseMessage(int id) {
        this.ID = id;
    }

    @Override
    public int getId() {
        return ID;
    }

    public int getUmid() {
        return umid;
    }

    public void setUmid(int umid) {
        this.umid = umid;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [ID=" + ID + ", umid=" + umid + "]";
    }
}
