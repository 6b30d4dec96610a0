/*
 * Wraps the lobby's ReconnectionManager, passing most calls straight through, and keeps one flag
 * saying whether this wrapper has registered a listener with it. Both onResume and onUserLoggedIn
 * register, but onUserLoggedIn skips the call when already registered, so a login after a resume
 * does not register twice. onPause unregisters at most once per registration.
 */
package com.bralevo.gameplatform.reconnection;

import android.support.v4.app.FragmentManager;

import com.bralevo.unified.commons.ReconnectionManager;

import io.reactivex.Observable;

public class NgmReconnectionManagerImpl implements NgmReconnectionManager {
    private final ReconnectionManager lobbyReconnectionManager;

    /**
     * True from a registration by onResume or onUserLoggedIn until the next onPause; starts false.
     */
    private boolean isRegistered;

    public NgmReconnectionManagerImpl(ReconnectionManager lobbyReconnectionManager) {
        this.lobbyReconnectionManager = lobbyReconnectionManager;
        this.isRegistered = false;
    }

    @Override
    public void onResume(FragmentManager fragmentManager, ReconnectionListener listener) {
        // Unlike onUserLoggedIn, this registers without checking the flag first.
        lobbyReconnectionManager.onResume(fragmentManager, listener);
        isRegistered = true;
    }

    @Override
    public void onPause() {
        // the flag prevents pausing the lobby's manager when it was not registered by this class
        if (isRegistered) {
            lobbyReconnectionManager.onPause();
            isRegistered = false;
        }
    }

    @Override
    public void onReconnectionDialogButtonClicked(DialogAction action) {
        lobbyReconnectionManager.onReconnectionDialogButtonClicked(action);
    }

    @Override
    public void forceReconnect() {
        lobbyReconnectionManager.forceReconnect();
    }

    @Override
    public Observable<Boolean> observeConnection() {
        return lobbyReconnectionManager.observeConnection();
    }

    @Override
    public void onUserLoggedIn(FragmentManager fragmentManager, ReconnectionListener listener) {
        // register for updates only if not registered yet
        if (isRegistered == false) {
            lobbyReconnectionManager.onResume(fragmentManager, listener);
            isRegistered = true;
        }
    }
}
