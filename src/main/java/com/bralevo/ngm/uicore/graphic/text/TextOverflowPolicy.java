package com.bralevo.ngm.uicore.graphic.text;

/**
 * What a text painter does with text that does not fit: show it all, cut it, or cut it with an
 * ellipsis.
 */
public enum TextOverflowPolicy {
    VISIBLE, CLIP, CLIP_ELAPSED
}
