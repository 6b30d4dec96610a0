/*
 * Stand-in for the game engine (headless, no drawing): a resource holding an atlas.
 */
package com.bralevo.ngm.uicore.resources.graphics;

import com.bralevo.ngm.uicore.resources.LoadableResource;

public class ImageAtlasResource extends LoadableResource {

    private ImageAtlas atlas;

    public ImageAtlasResource() {
    }

    public ImageAtlasResource(String url) {
        super(url);
    }

    public ImageAtlas getAtlas() {
        return atlas;
    }

    public void setAtlas(ImageAtlas atlas) {
        this.atlas = atlas;
    }
}
