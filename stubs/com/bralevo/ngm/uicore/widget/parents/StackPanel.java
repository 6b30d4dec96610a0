/*
 * Stand-in for the game engine (headless, no drawing): a pane whose children fill it.
 */
package com.bralevo.ngm.uicore.widget.parents;

import com.bralevo.ngm.uicore.widget.layouts.StackLayout;

public class StackPanel extends Pane {

    public StackPanel() {
        setLayout(new StackLayout());
    }
}
