/*
 * Stand-in for the game engine (headless, no drawing): a window of the display; its size starts as the
 * stage size and tells its listeners when it changes.
 */
package com.bralevo.ngm.uicore.platform.device;

import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.properties.Point2DProperty;
import com.bralevo.ngm.uicore.project.Stage;

import java.util.HashMap;
import java.util.Map;

public class Window {

    private static final Map<Integer, Window> WINDOWS = new HashMap<>();

    private final Point2DProperty size = new Point2DProperty(Stage.width(), Stage.height());
    private boolean focused = true;

    public static synchronized Window get(int id) {
        Window window = WINDOWS.get(id);
        if (window == null) {
            window = new Window();
            WINDOWS.put(id, window);
        }
        return window;
    }

    public IPoint2D getWindowSize() {
        return size;
    }

    public Point2DProperty windowSizeProperty() {
        return size;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
