package com.bralevo.unified.network.types.favorites;

import java.io.Serializable;

/**
 * The server's status of a favourites change ("OK" when it was applied).
 */
public class ChangePlayerFavoritesInfo implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ChangePlayerFavoritesInfo [status=" + status + "]";
    }
}
