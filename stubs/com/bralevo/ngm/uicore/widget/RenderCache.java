/*
 * Stand-in for the game engine (headless, no drawing): a widget's render cache settings; it caches
 * nothing.
 */
package com.bralevo.ngm.uicore.widget;

import com.bralevo.ngm.uicore.graphic.common.RenderMode;

public class RenderCache {

    public enum InvalidateMode {
        SELF, TOP_DOWN, BOTTOM_UP
    }

    private RenderMode cacheRender = RenderMode.NONE;
    private RenderMode cacheMode = RenderMode.NONE;
    private boolean cacheBranch;
    private int invalidations;

    public void setCacheBranch() {
        cacheBranch = true;
    }

    public boolean isCacheBranch() {
        return cacheBranch;
    }

    public void setCacheRender(RenderMode mode) {
        cacheRender = mode;
    }

    public RenderMode getCacheRender() {
        return cacheRender;
    }

    public RenderMode getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(RenderMode mode) {
        cacheMode = mode;
    }

    public void invalidate() {
        invalidations++;
    }

    public int getInvalidations() {
        return invalidations;
    }
}
