/*
 * Stand-in for the game engine (headless, no drawing): an attachment that shows a widget from its config.
 */
package com.bralevo.ngm.uicore.spine.attachments;

public class WidgetAttachment extends Attachment {
}
