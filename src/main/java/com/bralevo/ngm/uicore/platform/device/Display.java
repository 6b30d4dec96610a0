package com.bralevo.ngm.uicore.platform.device;

import com.bralevo.ngm.uicore.common.IPoint2D;

/**
 * The display the game is drawn on.
 */
public interface Display {

    /**
     * Width and height in pixels.
     */
    IPoint2D getScreenSize();

    /**
     * The window with the id (0 is the main one).
     */
    default Window window(int id) {
        return Window.get(id);
    }
}
