/*
 * Stand-in for the game engine (headless, no drawing): a clipping attachment.
 */
package com.bralevo.ngm.uicore.spine.attachments;

public class ClippingAttachment extends Attachment {

    public ClippingAttachment(String name) {
        super(name);
    }
}
