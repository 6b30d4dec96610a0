/*
 * Stand-in for the game engine (headless, no drawing): a region attachment showing an atlas region.
 */
package com.bralevo.ngm.uicore.spine.attachments;

import com.bralevo.ngm.uicore.resources.Slice;

public class RegionAttachment extends Attachment {

    private Slice slice;

    public RegionAttachment(String name) {
        super(name);
    }

    public Slice getSlice() {
        return slice;
    }

    public void setSlice(Slice slice) {
        this.slice = slice;
    }
}
