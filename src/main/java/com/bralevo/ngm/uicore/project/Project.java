package com.bralevo.ngm.uicore.project;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.uicore.animation.Animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import playn.core.util.Clock;

/**
 * The arguments a game is started with (e.g. "real", "language", "brand"), set by the host before
 * the game is built. A later value replaces an earlier one.
 */
public final class Project {

    private static final Map<String, String> ARGUMENTS = new ConcurrentHashMap<>();
    private static final Map<String, JMObject<JMNode>> SCENES = new ConcurrentHashMap<>();
    private static final List<Object[]> TASKS = new ArrayList<>();
    private static JMObject<JMNode> buildInfo = new JMBasicObject<>();
    private static float timeMultiplier = 1;
    private static float time;
    private static float dt;

    private static final Clock CLOCK = new Clock() {
        @Override
        public float time() {
            return time;
        }

        @Override
        public float dt() {
            return dt;
        }

        @Override
        public float alpha() {
            return 0;
        }
    };

    private Project() {
    }

    /**
     * A null value removes the argument.
     */
    public static void setArgument(String name, String value) {
        if (value == null) {
            ARGUMENTS.remove(name);
        } else {
            ARGUMENTS.put(name, value);
        }
    }

    /**
     * The value set for the name, or null.
     */
    public static String getArgument(String name) {
        return ARGUMENTS.get(name);
    }

    /**
     * Game time in milliseconds.
     */
    public static double now() {
        return time;
    }

    public static Clock clock() {
        return CLOCK;
    }

    /**
     * Runs the task on the next update.
     */
    public static void runLater(Runnable task) {
        runAfter(0, task);
    }

    /**
     * Runs the task on the first update at least the delay (in milliseconds of game time) later.
     */
    public static void runAfter(float delay, Runnable task) {
        synchronized (TASKS) {
            TASKS.add(new Object[]{time + delay, task});
        }
    }

    /**
     * Advances game time by the elapsed milliseconds times the time multiplier, then runs the due
     * tasks and steps the running animations.
     */
    public static void update(float elapsed) {
        dt = elapsed * timeMultiplier;
        time += dt;
        List<Runnable> due = new ArrayList<>();
        synchronized (TASKS) {
            for (int i = 0; i < TASKS.size(); i++) {
                if ((Float) TASKS.get(i)[0] <= time) {
                    due.add((Runnable) TASKS.remove(i--)[1]);
                }
            }
        }
        for (Runnable task : due) {
            task.run();
        }
        Animation.updateAll(time);
    }

    public static float getCurrentTimeMultiplier() {
        return timeMultiplier;
    }

    public static void setCurrentTimeMultiplier(float multiplier) {
        timeMultiplier = multiplier;
    }

    /**
     * The build's info ("game.svn-revision", "game.build-time" ...); empty unless the host set it.
     */
    public static JMObject<JMNode> buildInfo() {
        return buildInfo;
    }

    public static void setBuildInfo(JMObject<JMNode> info) {
        buildInfo = info;
    }

    public static void addScene(String id, JMObject<JMNode> config) {
        SCENES.put(id, config);
    }

    public static boolean hasScene(String id) {
        return SCENES.containsKey(id);
    }

    public static JMObject<JMNode> scene(String id) {
        return SCENES.get(id);
    }
}
