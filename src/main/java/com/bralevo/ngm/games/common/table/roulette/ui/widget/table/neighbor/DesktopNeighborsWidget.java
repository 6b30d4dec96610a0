/*
 * Adds pointer hover to the neighbors widget on non-mobile devices that support the "hover_table"
 * feature. Entering selects and shows the place under the pointer, and any other hover type hides
 * it. While isHovered is set, each tracked pointer move selects the place again and redraws the
 * highlight. isHovered is the state that the hover handler and tracking share.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.table.neighbor;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.events.interaction.HoverEvent;
import com.bralevo.ngm.uicore.events.interaction.InteractionEvent;
import com.bralevo.ngm.uicore.events.interaction.Pointer;
import com.bralevo.ngm.uicore.project.Device;
import com.bralevo.utils.concurrent.Handler;

public class DesktopNeighborsWidget extends NeighborsWidget {

    protected boolean isHovered;

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        // Without this handler isHovered stays false, so tracking never changes the selection on
        // mobile or when the feature is off.
        if (!Device.getInfo().isMobile() && config.isFeatureSupported("hover_table")) {
            setOnHover(new Handler<HoverEvent>() {
                @Override
                public void handle(HoverEvent hoverEvent) {
                    if (hoverEvent.getType() == HoverEvent.Type.ENTER) {
                        hoverStart(hoverEvent);
                    } else {
                        hoverEnd();
                    }
                }
            });
        }
    }

    protected void hoverStart(InteractionEvent e) {
        isHovered = true;
        selectPlace(e);
        showSelectedPlace();
    }

    protected void hoverEnd() {
        isHovered = false;
        hideSelectedPlace();
    }

    @Override
    public void onInteractionTrack(Pointer pointer, double time, float x, float y, boolean interactionStarted) {
        super.onInteractionTrack(pointer, time, x, y, interactionStarted);
        if (isHovered) {
            // Wraps the tracked time, pointer and coordinates in a HoverEvent so that the
            // event-based selectPlace can find the place under the pointer.
            selectPlace(new HoverEvent(null, time, pointer, x, y));
            // Hiding before showing redraws the highlight for the newly selected place.
            hideSelectedPlace();
            showSelectedPlace();
            currentPlaceConfig = null;
        }
    }
}
