/*
 * Stand-in for the game engine (headless, no drawing): a path attachment.
 */
package com.bralevo.ngm.uicore.spine.attachments;

public class PathAttachment extends Attachment {

    public PathAttachment(String name) {
        super(name);
    }
}
