/*
 * Plays a sound on the first recognized click and then detaches itself. Points from start, move
 * and end events are gathered into one list. At the end of an interaction the list goes to the
 * click recognizer, and if no click is found the list is cleared for the next gesture.
 */
package com.bralevo.ngm.games.common.table.card.ui.events;

import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.events.interaction.ClickEvent;
import com.bralevo.ngm.uicore.events.interaction.InteractionEvent;
import com.bralevo.ngm.uicore.events.manager.InteractionListener;
import com.bralevo.ngm.uicore.events.manager.gestures.ClickGestureRecognizer;
import com.bralevo.ngm.uicore.media.Sound;
import com.bralevo.ngm.uicore.project.Events;

import java.util.ArrayList;
import java.util.List;

public class OnTouchInitSoundInteractionListener extends InteractionListener.Stub implements ISelfRegisterInteractionListener {

    /**
     * Holds the points of the current gesture. After a click it is not cleared, because the
     * listener unregisters itself.
     */
    List<IPoint2D> points = new ArrayList<>();

    @Override
    public void registerSelf() {
        Events.registerListener(this);
    }

    @Override
    public void unregisterSelf() {
        Events.unregisterListener(this);
    }

    @Override
    public boolean isImpatient() {
        return true;
    }

    @Override
    public void onInteractionStart(InteractionEvent event) {
        points.add(event.point());
    }

    @Override
    public void onInteractionMove(InteractionEvent event) {
        points.add(event.point());
    }

    @Override
    public void onInteractionEnd(InteractionEvent event) {
        points.add(event.point());
        // A non-null result means the gathered points form a click.
        ClickEvent click = ClickGestureRecognizer.getInstance().execute(this, points);
        if(click != null) {
            playSoundOnInteractionEnd();
            unregisterSelf();
        } else {
            points.clear();
        }
    }

    /**
     * Plays the sound referenced as "silence". Subclasses can override this to play something
     * else.
     */
    protected void playSoundOnInteractionEnd() {
        new Sound.Ref("silence").play();
    }
}
