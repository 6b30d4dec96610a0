/*
 * Stand-in for the game engine (headless, no drawing): what kind of device the game runs on (an Android
 * device: mobile).
 */
package com.bralevo.ngm.uicore.platform.device;

public class Info {

    public static final Info INSTANCE = new Info();

    public boolean isMobile() {
        return true;
    }
}
