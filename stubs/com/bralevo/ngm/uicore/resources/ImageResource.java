/*
 * Stand-in for the game engine (headless, no drawing): an image file; headless, its image is a blank
 * G2DImage, ready as soon as it is prepared.
 */
package com.bralevo.ngm.uicore.resources;

import com.bralevo.ngm.uicore.graphic.G2DImage;

import playn.core.Image;

public class ImageResource extends LoadableResource {

    public interface CFG extends LoadableResource.CFG {
    }

    private Image image;

    public ImageResource() {
    }

    public ImageResource(String url) {
        super(url);
    }

    public Image image() {
        if (image == null) {
            image = obtainImage();
        }
        return image;
    }

    protected Image obtainImage() {
        G2DImage blank = new G2DImage();
        blank.setReady();
        return blank;
    }

    @Override
    protected void prepareResource() {
        image();
        setReady();
    }
}
