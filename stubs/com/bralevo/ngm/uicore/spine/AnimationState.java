/*
 * Stand-in for the game engine (headless, no drawing): animations playing on tracks; update advances the
 * track times (seconds). A controller decides how the state is updated and applied.
 */
package com.bralevo.ngm.uicore.spine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimationState {

    public interface Controller {

        void update(float delta);

        void apply(Skeleton skeleton);
    }

    /**
     * An animation on a track: its time and its start and end (seconds).
     */
    public static class TrackEntry {

        private final String animation;
        private final boolean loop;
        private final float end;
        private float delay;
        private float time;

        TrackEntry(String animation, boolean loop, float end, float delay) {
            this.animation = animation;
            this.loop = loop;
            this.end = end;
            this.delay = delay;
        }

        public String getAnimation() {
            return animation;
        }

        public boolean isLoop() {
            return loop;
        }

        public float getAnimationStart() {
            return 0;
        }

        public float getAnimationEnd() {
            return end;
        }

        public float getTime() {
            return time;
        }

        public float getDelay() {
            return delay;
        }
    }

    private final AnimationStateData data;
    private final Map<Integer, List<TrackEntry>> tracks = new HashMap<>();
    private Controller controller = new Controller() {
        @Override
        public void update(float delta) {
            AnimationState.this.update(delta);
        }

        @Override
        public void apply(Skeleton skeleton) {
            AnimationState.this.apply(skeleton);
        }
    };

    public AnimationState(AnimationStateData data) {
        this.data = data;
    }

    public AnimationStateData getData() {
        return data;
    }

    public Controller getController() {
        return controller;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    private float end(String animation) {
        Float duration = data.getSkeletonData().getAnimations().get(animation);
        return duration == null ? 0 : duration;
    }

    public TrackEntry setAnimation(int track, String animation, boolean loop) {
        List<TrackEntry> entries = new ArrayList<>();
        TrackEntry entry = new TrackEntry(animation, loop, end(animation), 0);
        entries.add(entry);
        tracks.put(track, entries);
        return entry;
    }

    public TrackEntry addAnimation(int track, String animation, boolean loop, float delay) {
        List<TrackEntry> entries = tracks.get(track);
        if (entries == null) {
            entries = new ArrayList<>();
            tracks.put(track, entries);
        }
        TrackEntry entry = new TrackEntry(animation, loop, end(animation), delay);
        entries.add(entry);
        return entry;
    }

    public TrackEntry getCurrent(int track) {
        List<TrackEntry> entries = tracks.get(track);
        return entries == null || entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * Advances the current entry of each track; a finished entry that does not loop gives way to
     * the next one.
     */
    public void update(float delta) {
        for (List<TrackEntry> entries : tracks.values()) {
            if (entries.isEmpty()) {
                continue;
            }
            TrackEntry current = entries.get(0);
            current.time += delta;
            if (!current.loop && current.time >= current.end && entries.size() > 1) {
                entries.remove(0);
            } else if (current.loop && current.end > 0) {
                current.time %= current.end;
            }
        }
    }

    /**
     * In this stub apply leaves the skeleton untouched and draws nothing from the tracks, while
     * the Spine runtime's AnimationState poses the skeleton from its current track entries.
     */
    public void apply(Skeleton skeleton) {
    }
}
