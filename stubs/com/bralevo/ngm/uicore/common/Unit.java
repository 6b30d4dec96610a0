/*
 * Stand-in for the game engine (headless, no drawing): units of config values.
 */
package com.bralevo.ngm.uicore.common;

public enum Unit {
    PX, PCT, MS, SEC
}
