/*
 * Stand-in for the game engine (headless, no drawing): a text node of a rich text document.
 */
package com.bralevo.ngm.uicore.widget.rtf.nodes;

public class RTFTextNode extends RTFNode {

    private final String text;

    public RTFTextNode(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
