/*
 * Stand-in for the game engine (headless, no drawing): a pane that shows the content of one named state
 * and hides the others.
 */
package com.bralevo.ngm.uicore.widget.parents;

import com.bralevo.ngm.uicore.widget.Widget;

import java.util.LinkedHashMap;
import java.util.Map;

public class MultistatePanel extends Pane {

    private final Map<String, Widget> stateContent = new LinkedHashMap<>();
    private String state;

    public Map<String, Widget> getStateContent() {
        return stateContent;
    }

    public Widget getStateContent(String state) {
        return stateContent.get(state);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
        for (Map.Entry<String, Widget> entry : stateContent.entrySet()) {
            boolean active = entry.getKey().equals(state);
            entry.getValue().setVisible(active);
            entry.getValue().setManaged(active);
        }
    }
}
