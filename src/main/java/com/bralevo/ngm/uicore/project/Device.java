package com.bralevo.ngm.uicore.project;

import com.bralevo.ngm.uicore.platform.device.DeviceHandler;

/**
 * The device the game runs on, as the host platform reports it through its handler.
 */
public final class Device {

    private static DeviceHandler handler;

    private Device() {
    }

    /**
     * Null until the host platform installs one.
     */
    public static DeviceHandler getHandler() {
        return handler;
    }

    public static void setHandler(DeviceHandler deviceHandler) {
        handler = deviceHandler;
    }
}
