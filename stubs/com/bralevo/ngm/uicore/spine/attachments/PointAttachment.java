/*
 * Stand-in for the game engine (headless, no drawing): a point attachment.
 */
package com.bralevo.ngm.uicore.spine.attachments;

public class PointAttachment extends Attachment {

    public PointAttachment(String name) {
        super(name);
    }
}
