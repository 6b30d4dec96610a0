/*
 * Stand-in for the game engine (headless, no drawing): a border as "width/colour".
 */
package com.bralevo.ngm.uicore.common;

public class Border {

    private final String spec;

    public Border(String spec) {
        this.spec = spec;
    }

    public String getSpec() {
        return spec;
    }
}
