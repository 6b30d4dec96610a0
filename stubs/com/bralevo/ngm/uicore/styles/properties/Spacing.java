/*
 * Stand-in for the game engine (headless, no drawing): white-space handling of a style.
 */
package com.bralevo.ngm.uicore.styles.properties;

public class Spacing {

    private final boolean collapseSpaces;
    private final boolean stripLineFeed;
    private final boolean canWrap;

    public Spacing(boolean collapseSpaces, boolean stripLineFeed, boolean canWrap) {
        this.collapseSpaces = collapseSpaces;
        this.stripLineFeed = stripLineFeed;
        this.canWrap = canWrap;
    }

    public boolean collapseSpaces() {
        return collapseSpaces;
    }

    public boolean stripLineFeed() {
        return stripLineFeed;
    }

    public boolean canWrap() {
        return canWrap;
    }
}
