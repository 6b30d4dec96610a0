/*
 * Parses an atlas description, points each page image at a locally supplied file URL, and loads
 * all page images as one batch before marking the atlas ready or failed. setLocalFiles has to run
 * before parse, because the name-to-URL map it fills is read while the pages are rewritten. The
 * map is keyed by each future's file name and holds that file's URL.
 */
package com.bralevo.ngm.uicore.resources.graphics;

import com.bralevo.ngm.uicore.platform.tools.FileData;
import com.bralevo.ngm.uicore.resources.ImageResource;
import com.bralevo.ngm.uicore.resources.LoadableResource;
import com.bralevo.ngm.uicore.resources.ResourcesBatch;
import com.bralevo.utils.concurrent.Future;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GDXLocalAtlasResource extends GDXImageAtlasResource {
    
    private Map<String, String> localResources = new HashMap<>();
    
    @Override
    protected void parse(String config) {
        GDXAtlasParser parser = new GDXAtlasParser(config);
        ImageAtlas atlas = parser.parse();
        setAtlas(atlas);
        ResourcesBatch batch = new ResourcesBatch() {
            @Override
            protected void finish() {
                for (LoadableResource page : getItems()) {
                    // The first page found with an exception becomes the atlas's exception, the
                    // loop stops there, and setReady is skipped.
                    if (page.hasException()) {
                        GDXLocalAtlasResource.this.setException(page.getException());
                        return;
                    }
                }
                GDXLocalAtlasResource.this.setReady();
            }
        };
        List<ImageResource> images = new ArrayList<>();
        for (ImageAtlas.Page page : atlas.getPages()) {
            ImageResource imgRes = page.getResource();
            String name = imgRes.getUrl();
            // The URL written in the atlas for a page is used as the lookup key, so each page is
            // matched to a local file by its name.
            imgRes.setUrl(localResources.get(name));
            images.add(imgRes);
        }
        batch.proceed(images);
    }
    
    public void setLocalFiles(List<Future> localFiles) {
        for (Future<FileData> future : localFiles) {
            FileData fileData = future.data();
            localResources.put(fileData.getName(), fileData.getUrl());
        }
    }
    
}
