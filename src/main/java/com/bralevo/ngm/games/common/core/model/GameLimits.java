package com.bralevo.ngm.games.common.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The limits the server gives the game: the chip values (in cents) the player may bet with.
 */
public class GameLimits {

    private List<Long> coinSizes = new ArrayList<>();

    public List<Long> getCoinSizes() {
        return coinSizes;
    }

    public void setCoinSizes(List<Long> coinSizes) {
        this.coinSizes = coinSizes;
    }
}
