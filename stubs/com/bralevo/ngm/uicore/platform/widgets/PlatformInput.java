/*
 * Stand-in for the game engine (headless, no drawing): the platform's text input behind a text field.
 */
package com.bralevo.ngm.uicore.platform.widgets;

public class PlatformInput {

    private boolean password;

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }
}
