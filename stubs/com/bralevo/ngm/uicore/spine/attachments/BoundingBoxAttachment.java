/*
 * Stand-in for the game engine (headless, no drawing): a boundingbox attachment.
 */
package com.bralevo.ngm.uicore.spine.attachments;

public class BoundingBoxAttachment extends Attachment {

    public BoundingBoxAttachment(String name) {
        super(name);
    }
}
