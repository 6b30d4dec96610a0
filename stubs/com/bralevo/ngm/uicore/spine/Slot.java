/*
 * Stand-in for the game engine (headless, no drawing): a slot and its attachment.
 */
package com.bralevo.ngm.uicore.spine;

import com.bralevo.ngm.uicore.spine.attachments.Attachment;

public class Slot {

    private final String name;
    private Attachment attachment;

    public Slot(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
}
