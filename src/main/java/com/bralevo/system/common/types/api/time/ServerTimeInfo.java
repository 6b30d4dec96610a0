/*
 * Payload carrying the server's time as text.
 */
package com.bralevo.system.common.types.api.time;

import java.io.Serializable;

/**
 * Server time as "yyyy-MM-dd HH:mm:ss".
 */
public class ServerTimeInfo implements Serializable {
    /**
     * Kept as text, so callers parse it themselves.
     */
    private String time;

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "ServerTimeInfo [time=" + time + "]";
    }
}
