package com.bralevo.middle.model.config.lobby.style;

/**
 * Horizontal text alignment of a label or button. Constant names are the config values.
 */
public enum Alignment {
    left,
    right,
    center_horizontal,
    center
}
