/*
 * Declares a quick game switch control that exposes its View and show/hide calls, reports switches
 * to a Callback and passes switch actions to a Dispatcher.
 */
package com.bralevo.unified.commons.game;

import android.view.View;

import rx.functions.Action0;

public interface QuickGameSwitch {

    interface Callback {
        void onGameSwitch(int currentNum);
        void onGameSwitched(int newNum);
    }

    interface Dispatcher {
        boolean onDispatchGameSwitch(Action0 action);
    }

    View getView();

    void setCallback(Callback callback);

    void setDispatcher(Dispatcher dispatcher);

    void showSwitches();

    void hideSwitches();
}
