package com.bralevo.unified;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayDeque;
import java.util.Deque;

import standin.StandInServer;

/**
 * The start command (README): starts the stand-in servers, launches the app from its manifest
 * under Robolectric and lets it run, printing each screen it reaches and saving a PNG of it under
 * target/screens/. -Dlauncher.taps="A,B" are the user's actions, each made when it can be on the
 * settled screen ("\," for a comma inside one): a text to tap, "Hint=text" to type into a field,
 * "back", "offline" or "online", "home", "swipe left", "swipe right", "swipe up" or "swipe down", "push", "wait=seconds", "notification", "mobile data", "wifi", "drag=text:value", "restart", "reopen" … (LobbyHost.act); -Dlauncher.open=URI starts the app from a link instead of the launcher;
 * -Dlauncher.push="name=value&..." are the extras of the push that "push" opens; -Dlauncher.debuggable=true installs a debuggable build;
 * -Dlauncher.seconds (60) sets how long the app runs. Not part of the test run: pom.xml leaves it
 * out unless -Dtest names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LobbyLauncher {

    @Test
    public void run() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("launcher.seconds", 60) * 1000;
        String tapsProperty = System.getProperty("launcher.taps", "");
        Deque<String> taps = new ArrayDeque<>();
        for (String tap : tapsProperty.isEmpty() ? new String[0] : tapsProperty.split("(?<!\\\\),")) {
            taps.add(tap.replace("\\,", ","));
        }
        StandInServer server = LobbyHost.startServers();
        try {
            LobbyHost host = new LobbyHost();
            if (Boolean.getBoolean("launcher.debuggable")) {
                host.installDebuggable();
            }
            String link = System.getProperty("launcher.open", "");
            if (link.isEmpty()) {
                host.launch();
            } else {
                host.open(link);
            }
            String shown = null;
            String saved = null;
            long shownSince = 0;
            long actedAt = 0;
            int screens = 0;
            while (System.currentTimeMillis() < end) {
                host.runUntil(activity -> true, 200);
                String described = host.describe();
                // A ticking clock (a game's time and session time) does not keep a screen from settling.
                String screen = described.replaceAll("\\b\\d{1,2}:\\d{2}(:\\d{2})?\\b", "--:--");
                if (!screen.equals(shown)) {
                    shown = screen;
                    shownSince = System.currentTimeMillis();
                    System.out.println("SCREEN " + described);
                } else if (!screen.equals(saved) && System.currentTimeMillis() - shownSince > 1500) {
                    // A screen is drawn once it has settled, after its animations.
                    saved = screen;
                    Activity activity = host.current();
                    String name = String.format("%02d-%s", ++screens, activity == null ? "none" : activity.getClass().getSimpleName());
                    System.out.println("  saved " + (activity == null ? "nothing" : host.savePng(name)));
                }
                // The next action waits until the screen has settled after the last one too, as an
                // action's effect may come later (a drawer closing, a server's answer).
                if (screen.equals(saved) && System.currentTimeMillis() - Math.max(shownSince, actedAt) > 1500
                        && !taps.isEmpty() && (taps.peek().matches("cdn (down|up)") ? setCdnUp(server, taps.peek()) : host.act(taps.peek()))) {
                    actedAt = System.currentTimeMillis();
                    System.out.println("ACT " + taps.poll());
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * "cdn down", "cdn up": not the user's action but the stand-in's config CDN going down or
     * coming back.
     */
    private static boolean setCdnUp(StandInServer server, String tap) throws java.io.IOException {
        server.setCdnUp(tap.equals("cdn up"));
        return true;
    }
}
