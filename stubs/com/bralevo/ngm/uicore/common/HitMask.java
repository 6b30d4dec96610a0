/*
 * Stand-in for the game engine (headless, no drawing): decides which points of a widget take touches.
 */
package com.bralevo.ngm.uicore.common;

public interface HitMask {

    boolean hit(float x, float y);
}
