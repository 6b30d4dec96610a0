package com.bralevo.ngm.uicore.platform;

import android.os.Bundle;

import com.bralevo.ngm.uicore.GameCore;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Point2D;
import com.bralevo.ngm.uicore.platform.device.DeviceHandler;
import com.bralevo.ngm.uicore.platform.device.Display;
import com.bralevo.ngm.uicore.project.Device;

import playn.android.GameSupportFragment;
import playn.android.GameViewGL;
import playn.core.PlayN;

/**
 * Runs a native game in a support fragment. Once the game view's surface exists, PlayN calls
 * main() on the GL thread, which starts the core that createCore() builds. The display the engine
 * sees is the game view.
 */
public abstract class AndroidGameClientWithSupportFragment extends GameSupportFragment implements GameClient {

    private volatile GameCore core;

    /**
     * Builds the core of the game, on the GL thread.
     */
    public abstract GameCore createCore();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Device.setHandler(new ViewDeviceHandler(gameView()));
    }

    @Override
    public void main() {
        GameCore created = createCore();
        core = created;
        if (created != null) {
            PlayN.run(created);
        }
    }

    /**
     * Stops the running core and releases PlayN's platform: PlayN.platform() is null afterwards.
     */
    public void shutdown() {
        GameCore running = core;
        core = null;
        if (running != null) {
            running.stop();
        }
        PlayN.setPlatform(null);
    }

    /**
     * The display is there while the game view is laid out.
     */
    private static final class ViewDeviceHandler implements DeviceHandler {

        private final GameViewGL view;

        ViewDeviceHandler(GameViewGL view) {
            this.view = view;
        }

        @Override
        public Display getDisplay() {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                return null;
            }
            return new Display() {
                @Override
                public IPoint2D getScreenSize() {
                    return new Point2D(view.getWidth(), view.getHeight());
                }
            };
        }
    }
}
