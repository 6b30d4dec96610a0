/*
 * Stand-in for the game engine (headless, no drawing): a fill as the engine configures it (one colour,
 * or colours with their stops); paint draws nothing.
 */
package com.bralevo.ngm.uicore.common;

import com.bralevo.ngm.uicore.graphic.G2D;

public class Background {

    private final String colors;
    private final String stops;

    public Background(int color) {
        this(String.format("#%08x", color), null);
    }

    public Background(String colors) {
        this(colors, null);
    }

    public Background(String colors, String stops) {
        this.colors = colors;
        this.stops = stops;
    }

    public String getColors() {
        return colors;
    }

    public String getStops() {
        return stops;
    }

    public void paint(G2D g2d, float x, float y, float width, float height) {
    }
}
