/*
 * Stand-in for the game engine (headless, no drawing): an image the engine renders itself; it has
 * a size and a dirty flag, and no pixels.
 */
package com.bralevo.ngm.uicore.graphic;

import com.bralevo.ngm.uicore.graphic.common.RenderMode;

import playn.core.Image;
import playn.core.Pattern;
import playn.core.gl.Scale;
import playn.core.util.Callback;

public class G2DImage implements Image {

    private float width;
    private float height;
    private boolean ready;
    private boolean dirty = true;
    private RenderMode renderMode = RenderMode.AUTO;

    public G2DImage() {
    }

    public G2DImage(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setReady() {
        ready = true;
    }

    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public void setDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Renders the image if it is dirty.
     */
    public void update(G2D g2d) {
        if (isDirty()) {
            dirty = false;
            render(g2d);
        }
    }

    protected void render(G2D g2d) {
    }

    @Override
    public float width() {
        return width;
    }

    @Override
    public float height() {
        return height;
    }

    @Override
    public Scale scale() {
        return Scale.ONE;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * onSuccess runs at once even when isReady() is false, while PlayN's Image calls back only
     * once the image has loaded.
     */
    @Override
    public void addCallback(Callback<? super Image> callback) {
        callback.onSuccess(this);
    }

    @Override
    public boolean repeatX() {
        return false;
    }

    @Override
    public boolean repeatY() {
        return false;
    }

    @Override
    public void setRepeat(boolean repeatX, boolean repeatY) {
    }

    @Override
    public Region subImage(final float x, final float y, final float width, final float height) {
        return new SubImage(this, x, y, width, height);
    }

    /**
     * Null here; PlayN's Image gives a Pattern of the image.
     */
    @Override
    public Pattern toPattern() {
        return null;
    }

    /**
     * Fills nothing; PlayN's Image copies the area's pixels into rgbArray.
     */
    @Override
    public void getRgb(int startX, int startY, int width, int height, int[] rgbArray, int offset, int scanSize) {
    }

    @Override
    public Image transform(BitmapTransformer xform) {
        return this;
    }

    @Override
    public void setMipmapped(boolean mipmapped) {
    }

    /**
     * Always 0; PlayN's Image gives the GL texture id, creating the texture if needed.
     */
    @Override
    public int ensureTexture() {
        return 0;
    }

    @Override
    public void clearTexture() {
    }

    private static class SubImage extends G2DImage implements Region {

        private final Image parent;
        private float x;
        private float y;

        SubImage(Image parent, float x, float y, float width, float height) {
            super(width, height);
            this.parent = parent;
            this.x = x;
            this.y = y;
            setReady();
        }

        @Override
        public float x() {
            return x;
        }

        @Override
        public float y() {
            return y;
        }

        @Override
        public void setBounds(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            setSize(width, height);
        }

        @Override
        public Image parent() {
            return parent;
        }
    }
}
