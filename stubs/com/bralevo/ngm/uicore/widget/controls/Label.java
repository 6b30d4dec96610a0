/*
 * Stand-in for the game engine (headless, no drawing): a text.
 */
package com.bralevo.ngm.uicore.widget.controls;

public class Label extends Labeled {

    public Label() {
    }

    public Label(String text) {
        super(text);
    }
}
