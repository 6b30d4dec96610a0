/*
 * Stand-in for the game engine (headless, no drawing): a named region of an image.
 */
package com.bralevo.ngm.uicore.resources;

public class Slice {

    private final String id;
    private final ImageResource image;
    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public Slice(String id, ImageResource image, float x, float y, float width, float height) {
        this.id = id;
        this.image = image;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public ImageResource getImage() {
        return image;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
