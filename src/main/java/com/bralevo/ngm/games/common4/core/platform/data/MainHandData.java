package com.bralevo.ngm.games.common4.core.platform.data;

/**
 * Whether the player uses the left-handed layout.
 */
public class MainHandData {

    private boolean left;

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }
}
