package com.bralevo.ngm.uicore.project;

import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Point2D;
import com.bralevo.ngm.uicore.platform.device.DeviceHandler;
import com.bralevo.ngm.uicore.platform.device.Display;
import com.bralevo.ngm.uicore.platform.device.Info;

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

    /**
     * The handler's display; without one, a display the size of the stage.
     */
    public static Display getDisplay() {
        Display display = handler != null ? handler.getDisplay() : null;
        if (display == null) {
            display = new Display() {
                @Override
                public IPoint2D getScreenSize() {
                    return new Point2D(Stage.width(), Stage.height());
                }
            };
        }
        return display;
    }

    public static Info getInfo() {
        return Info.INSTANCE;
    }
}
