/*
 * Mutable holder for three regulation display flags: showing local time, showing the user name,
 * and enabling the close button. Each flag is set and read through its own accessors and stays
 * false until set.
 */
package com.bralevo.unified.commons.game;

public class GameRegulationConfig {
    private boolean isCloseFsbButtonEnabled;
    private boolean showLocalTime;
    private boolean showUserName;

    public boolean isShowLocalTime() {
        return showLocalTime;
    }

    public void setShowLocalTime(boolean showLocalTime) {
        this.showLocalTime = showLocalTime;
    }

    public void setShowUserName(boolean showUserName) {
        this.showUserName = showUserName;
    }

    public boolean showUserName() {
        return showUserName;
    }

    public void setCloseFsbButtonEnabled(boolean isCloseButtonEnabled) {
        this.isCloseFsbButtonEnabled = isCloseButtonEnabled;
    }

    public boolean isCloseFsbButtonEnabled() {
        return isCloseFsbButtonEnabled;
    }
}
