package com.bralevo.ngm.uicore.platform.device;

/**
 * What the host platform tells the engine about the device.
 */
public interface DeviceHandler {

    /**
     * Null while the platform has no display for the game.
     */
    Display getDisplay();
}
