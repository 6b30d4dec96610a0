package com.bralevo.gameplatform.event.regulation;

/**
 * Shows or hides the Spanish regulation panel.
 */
public class SpainPanelVisibilityEvent {

    private final boolean visible;

    public SpainPanelVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
