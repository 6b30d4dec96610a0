/*
 * Stand-in for the game engine (headless, no drawing): an atlas in the libGDX text format: loads the
 * text, parses it and gets ready when its page images are.
 */
package com.bralevo.ngm.uicore.resources.graphics;

import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.resources.ImageResource;
import com.bralevo.ngm.uicore.resources.ResourcesBatch;
import com.bralevo.utils.concurrent.Callback;

import java.util.ArrayList;
import java.util.List;

public class GDXImageAtlasResource extends ImageAtlasResource {

    public GDXImageAtlasResource() {
    }

    public GDXImageAtlasResource(String url) {
        super(url);
    }

    @Override
    protected void prepareResource() {
        Resources.loadText(getSourceUrl(), new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                parse(result);
            }

            @Override
            public void onFailure(Throwable cause) {
                setException(cause);
            }
        });
    }

    protected void parse(String config) {
        ImageAtlas atlas = new GDXAtlasParser(config).parse();
        setAtlas(atlas);
        List<ImageResource> images = new ArrayList<>();
        for (ImageAtlas.Page page : atlas.getPages()) {
            page.getResource().setLocationRelativeTo(this);
            images.add(page.getResource());
        }
        new ResourcesBatch() {
            @Override
            protected void finish() {
                if (hasFails()) {
                    setException(new IllegalStateException("Atlas page failed: " + getSourceUrl()));
                } else {
                    setReady();
                }
            }
        }.proceed(images);
    }
}
