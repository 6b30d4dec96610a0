/*
 * Contract for a login-timer panel: enable it, set its login time in milliseconds, stop its
 * updates, show or hide it, and get its View.
 */
package com.bralevo.gameplatform.overlay.view.game;

import android.view.View;

public interface ILoginTimerPanel {

    void setEnabled(boolean enabled);
    void stopUpdateTime();
    void setLoginTimerOffset(long loginTimeMillis);
    void show();
    void hide();
    View getView();
}
