package com.bralevo.core.messages.api;

import java.io.Serializable;

/**
 * A gateway message. Its id tells the gateway and the type resolver which message it is; on the
 * wire it is the "ID" field of the JSON line.
 */
public interface IMessage extends Serializable {

    int getId();
}
