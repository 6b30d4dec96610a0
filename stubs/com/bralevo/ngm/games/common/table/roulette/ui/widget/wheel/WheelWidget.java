/*
 * Stand-in for the game framework (headless, no drawing): the roulette wheel widget. A wheel frame
 * is a pockets frame and a ball state; showing it makes it the wheel's current frame.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.wheel;

import com.bralevo.ngm.uicore.widget.parents.Pane;

public class WheelWidget extends Pane {

    public static class WheelFrame {

        private final WheelWidget wheel;
        private final int pocketsFrame;
        private final WheelAnimation.State state;

        public WheelFrame(WheelWidget wheel, int pocketsFrame, WheelAnimation.State state) {
            this.wheel = wheel;
            this.pocketsFrame = pocketsFrame;
            this.state = state;
        }

        public int getPocketsFrame() {
            return pocketsFrame;
        }

        public WheelAnimation.State getState() {
            return state;
        }

        public void show() {
            wheel.shownFrame = this;
            wheel.shownFrames++;
        }
    }

    private WheelFrame shownFrame;
    private int shownFrames;

    /**
     * Frames advance only while the wheel is visible.
     */
    public boolean isGraphicVisible() {
        return isVisible(true);
    }

    public WheelFrame getShownFrame() {
        return shownFrame;
    }

    public int getShownFramesCount() {
        return shownFrames;
    }
}
