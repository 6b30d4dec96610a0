/*
 * Stand-in for the game engine (headless, no drawing): makes a gesture event out of the points of one
 * interaction, or null.
 */
package com.bralevo.ngm.uicore.events.manager.gestures;

import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.events.interaction.ClickEvent;
import com.bralevo.ngm.uicore.events.manager.InteractionListener;

import java.util.List;

public interface GestureRecognizer {

    ClickEvent execute(InteractionListener source, List<IPoint2D> points);
}
