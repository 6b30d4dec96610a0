/*
 * Stand-in for the game engine (headless, no drawing): a named set of attachments.
 */
package com.bralevo.ngm.uicore.spine;

public class Skin {

    private final String name;

    public Skin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
