/*
 * Stand-in for the game engine (headless, no drawing): a sound by id. It makes no noise: each play is
 * recorded (history()), and a sound's end handler runs at once.
 */
package com.bralevo.ngm.uicore.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Sound {

    private static final List<String> HISTORY = Collections.synchronizedList(new ArrayList<String>());

    private final String id;
    private boolean playing;

    public Sound(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The ids of the sounds played so far, in order.
     */
    public static List<String> history() {
        return HISTORY;
    }

    public void play() {
        playing = true;
        HISTORY.add(id);
    }

    public void play(Runnable onEnd) {
        play();
        playing = false;
        if (onEnd != null) {
            onEnd.run();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
    }

    /**
     * Stops every instance of the sound that is playing.
     */
    public void stopPool() {
        stop();
    }

    /**
     * A sound referred to by its id.
     */
    public static class Ref extends Sound {

        public Ref(String id) {
            super(id);
        }
    }
}
