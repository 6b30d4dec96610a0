package com.bralevo.core.messages.api;

/**
 * A response whose payload is the "data" object of the JSON line.
 */
public class DataResponseMessage<T> extends ResponseMessage {

    protected T data;

    public DataResponseMessage(int id) {
        super(id);
    }

    public DataResponseMessage(int id, T data) {
        super(id);
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [ID=" + ID + ", umid=" + umid + ", data=" + data + "]";
    }
}
