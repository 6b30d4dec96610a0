/*
 * Adds to the lobby's reconnection contract a login hook that takes the same fragment manager and
 * listener as onResume.
 */
package com.bralevo.gameplatform.reconnection;

import android.support.v4.app.FragmentManager;

import com.bralevo.unified.commons.ReconnectionManager;

public interface NgmReconnectionManager extends ReconnectionManager {
    void onUserLoggedIn(FragmentManager fragmentManager, ReconnectionManager.ReconnectionListener listener);
}
