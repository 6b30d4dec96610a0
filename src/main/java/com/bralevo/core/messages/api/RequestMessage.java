package com.bralevo.core.messages.api;

/**
 * A message that the client sends. Its fields, with the id as "ID", are the JSON line.
 */
public abstract class RequestMessage implements IMessage {

    protected int ID;

    protected RequestMessage(int id) {
        this.ID = id;
    }

    @Override
    public int getId() {
        return ID;
    }
}
