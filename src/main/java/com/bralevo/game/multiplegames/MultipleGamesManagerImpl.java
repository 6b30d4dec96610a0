/*
 * Tracks the most recently created or resumed activity that implements the commons GameWrapper
 * interface, through lifecycle callbacks registered on the application. It answers whether that
 * host has more than one game open. The host sits behind a weak reference that is replaced on
 * create and on resume, and cleared when that same activity is destroyed.
 */
package com.bralevo.game.multiplegames;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.recentlyplayed.RecentlyPlayed;
import com.bralevo.unified.commons.game.GameWrapper;
import com.bralevo.unified.commons.game.multiple.MultipleGamesManager;
import com.bralevo.unified.commons.game.user.UserGameService;

import java.lang.ref.WeakReference;

import rx.Observable;

/**
 * Follows the game host screens of the app: multiple games are started while a game host that
 * is not yet destroyed has more than one game open.
 */
public class MultipleGamesManagerImpl implements MultipleGamesManager {

    /**
     * Weak, so this long-lived manager does not keep a finished activity in memory; get() may
     * return null at any time.
     */
    private WeakReference<GameWrapper> gameHost = new WeakReference<>(null);

    public MultipleGamesManagerImpl(Context context,
                                    GamesRepository gamesRepository,
                                    RecentlyPlayed recentlyPlayed,
                                    UserGameService userGameService) {
        Context applicationContext = context.getApplicationContext();
        // Callbacks are registered only when the application context is an Application; otherwise
        // gameHost stays empty and isMultiGameStarted always emits false.
        if (applicationContext instanceof Application) {
            ((Application) applicationContext).registerActivityLifecycleCallbacks(new GameHostCallbacks());
        }
    }

    @Override
    public Observable<Boolean> isMultiGameStarted() {
        // The check runs when the observable is subscribed, not here, so each subscriber sees the
        // host and its game count at that moment: 2 open games give true, 1 gives false.
        return Observable.fromCallable(() -> {
            GameWrapper host = gameHost.get();
            return host != null && host.getNumberOfOpenedGames() > 1;
        });
    }

    private final class GameHostCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof GameWrapper) {
                gameHost = new WeakReference<>((GameWrapper) activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof GameWrapper) {
                gameHost = new WeakReference<>((GameWrapper) activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The activities are compared by identity, so destroying an older host after a newer
            // one was resumed leaves the newer host in place.
            if (gameHost.get() == activity) {
                gameHost = new WeakReference<>(null);
            }
        }
    }
}
