/*
 * Stand-in for the game engine (headless, no drawing): a text the user types. setText stores it through
 * setTextValue; a max length of -1 means no limit.
 */
package com.bralevo.ngm.uicore.widget.controls.input;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.platform.widgets.PlatformInput;
import com.bralevo.ngm.uicore.widget.controls.Labeled;

public class TextInput extends Labeled {

    private int maxLength = -1;

    public TextInput() {
        setInteractive(true);
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        if (cfg.contains("max-length")) {
            setMaxLength(cfg.getInt("max-length"));
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void setText(String value) {
        setTextValue(value);
    }

    public void setTextValue(String value) {
        super.setText(value);
    }

    /**
     * The platform input that edits the text while the field has the focus.
     */
    protected PlatformInput getInput() {
        return new PlatformInput();
    }
}
