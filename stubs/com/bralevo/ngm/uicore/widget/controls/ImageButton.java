/*
 * Stand-in for the game engine (headless, no drawing): a button showing image slices, one per state.
 */
package com.bralevo.ngm.uicore.widget.controls;

import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.resources.Slice;

import java.util.EnumMap;
import java.util.Map;

public class ImageButton extends Button {

    public enum State {
        NORMAL, PRESSED, DISABLED, HOVERED
    }

    private final Map<State, Slice> slices = new EnumMap<>(State.class);

    public Slice getSlice() {
        return slices.get(State.NORMAL);
    }

    public void setSlice(Slice slice) {
        slices.put(State.NORMAL, slice);
    }

    public Slice getStateSlice(State state) {
        return slices.get(state);
    }

    /**
     * Each state gets the slice with the id plus "_" and the state name in lower case, when there
     * is one.
     */
    protected void setupStateSlice(String sliceId, State... states) {
        for (State state : states) {
            Slice slice = Resources.slice(sliceId + "_" + state.name().toLowerCase());
            if (slice != null) {
                slices.put(state, slice);
            }
        }
    }
}
