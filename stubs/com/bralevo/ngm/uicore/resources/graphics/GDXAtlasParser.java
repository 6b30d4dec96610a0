/*
 * Stand-in for the game engine (headless, no drawing): reads the libGDX atlas text format: a page is its
 * image file name and "key: value" lines; each following name is a region with "xy" and "size".
 */
package com.bralevo.ngm.uicore.resources.graphics;

import com.bralevo.ngm.uicore.resources.ImageResource;
import com.bralevo.ngm.uicore.resources.Slice;

public class GDXAtlasParser {

    private final String config;

    public GDXAtlasParser(String config) {
        this.config = config;
    }

    public ImageAtlas parse() {
        ImageAtlas atlas = new ImageAtlas();
        ImageResource page = null;
        String region = null;
        float x = 0, y = 0, w = 0, h = 0;
        boolean newPage = true;
        for (String raw : (config + "\n").split("\n", -1)) {
            String line = raw.trim();
            if (line.isEmpty()) {
                if (region != null) {
                    atlas.addRegion(new Slice(region, page, x, y, w, h));
                    region = null;
                }
                newPage = true;
                continue;
            }
            int colon = line.indexOf(':');
            if (colon < 0) {
                if (region != null) {
                    atlas.addRegion(new Slice(region, page, x, y, w, h));
                }
                if (newPage) {
                    page = new ImageResource(line);
                    atlas.addPage(new ImageAtlas.Page(page));
                    newPage = false;
                    region = null;
                } else {
                    region = line;
                    x = y = w = h = 0;
                }
                continue;
            }
            String key = line.substring(0, colon).trim();
            String[] values = line.substring(colon + 1).split(",");
            // Only the xy and size lines of a region are read in this stub; rotate, orig, offset
            // and index lines and every page setting are skipped, while libGDX's own atlas reader
            // keeps them.
            if (region != null && key.equals("xy")) {
                x = Float.parseFloat(values[0].trim());
                y = Float.parseFloat(values[1].trim());
            } else if (region != null && key.equals("size")) {
                w = Float.parseFloat(values[0].trim());
                h = Float.parseFloat(values[1].trim());
            }
        }
        return atlas;
    }
}
