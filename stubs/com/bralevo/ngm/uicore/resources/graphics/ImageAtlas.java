/*
 * Stand-in for the game engine (headless, no drawing): pages (images) and named regions of an atlas.
 */
package com.bralevo.ngm.uicore.resources.graphics;

import com.bralevo.ngm.uicore.resources.ImageResource;
import com.bralevo.ngm.uicore.resources.Slice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageAtlas {

    public static class Page {

        private final ImageResource resource;

        public Page(ImageResource resource) {
            this.resource = resource;
        }

        public ImageResource getResource() {
            return resource;
        }
    }

    private final List<Page> pages = new ArrayList<>();
    private final Map<String, Slice> regions = new LinkedHashMap<>();

    public List<Page> getPages() {
        return pages;
    }

    public void addPage(Page page) {
        pages.add(page);
    }

    public void addRegion(Slice slice) {
        regions.put(slice.getId(), slice);
    }

    public Slice getRegion(String name) {
        return regions.get(name);
    }

    public Map<String, Slice> getRegions() {
        return regions;
    }
}
