package com.bralevo.gameplatform;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.platform.Platform;

import playn.android.GameViewGL;

import rx.Completable;
import rx.Observable;

/**
 * A fragment running a native game core. The host drives the game through it and the fragment
 * helper reaches the fragment's views, arguments and services through it.
 */
public interface IGameFragment extends ComponentProvider {

    FragmentActivity getActivity();

    Bundle getArguments();

    Fragment getParentFragment();

    GameViewGL gameView();

    /**
     * Stops the game core and releases the platform it runs on.
     */
    void shutdown();

    /**
     * True when the game used the back press itself, e.g. to close an open scene.
     */
    boolean handleBackButton();

    boolean isBackButtonEnabled();

    String getCurrentGameCode();

    PlatformGameInfo getCurrentGame();

    void clearGameState(boolean switchCore, boolean logout, boolean shouldStayAlive);

    void reinitNetwork();

    boolean hasGameAdvisor();

    void onUserLoggedIn();

    Observable<Integer> getGameLoadingObservable();

    Completable getGameMainSceneLoadedCompletable();

    void onRemoteMessageClosed(Bundle extras);

    void onBonusMessageClosed(int requestId, int buttonId, Bundle extras);

    void realityCheckContinueClicked(String dialogId);

    void realityCheckStopClicked(String dialogId);

    boolean isSupportBothScreenOrientations();

    void setPlatform(Platform platform);
}
