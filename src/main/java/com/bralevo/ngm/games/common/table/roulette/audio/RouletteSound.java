/*
 * Caches one Sound reference per id in a concurrent map and creates it on the first request. The
 * two ball sounds are fetched through this cache when the class loads.
 */
package com.bralevo.ngm.games.common.table.roulette.audio;

import com.bralevo.ngm.uicore.media.Sound;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sounds of the roulette games, by id.
 */
public final class RouletteSound {

    /**
     * Must stay declared above the sound constants. Static fields initialise in order, and
     * getSound needs the map already built.
     */
    private static final Map<String, Sound> SOUNDS = new ConcurrentHashMap<>();

    public static final Sound BALL_CIRCLE = getSound("ball_circle");
    public static final Sound BALL_STOP = getSound("ball_stop");

    private RouletteSound() {
    }

    /**
     * The one sound with the id.
     */
    public static Sound getSound(String id) {
        Sound sound = SOUNDS.get(id);
        if (sound == null) {
            sound = new Sound.Ref(id);
            SOUNDS.put(id, sound);
        }
        return sound;
    }
}
