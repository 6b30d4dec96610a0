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
}
