/*
 * Defines the two sides of the quick game switch. The View shows a tip, previous and next game
 * targets with an image and label, and turns swiping and the switch views on and off. The
 * Presenter receives a dispatcher and callback, the window attach and detach calls with the
 * activity, and the user's actions on the tip and switches.
 */
package com.bralevo.unified.game.quickswitch;

import android.app.Activity;
import android.net.Uri;

import com.bralevo.unified.commons.game.QuickGameSwitch;

public interface QuickGameSwitchContract {

    interface View {

        void showTip(String topTipText, String nextTipText);

        void hideTip(String nextTipText);

        void showNextGameSwitch(Uri gameImage, String gameSwitchText);

        void showPreviousGameSwitch(Uri gameImage, String gameSwitchText);

        void enableSwipe();

        void disableSwipe();

        void hideSwitchViews();

        void showSwitchViews();

    }

    interface Presenter {

        void setDispatcher(QuickGameSwitch.Dispatcher dispatcher);

        void setCallback(QuickGameSwitch.Callback callback);

        void onAttachedToWindow(Activity activity, boolean isAuthorized);

        void onDetachedFromWindow();

        void onCloseTip();

        void onPreviousGameSwitchAction();

        void onNextGameSwitchAction();

        void onNextGameSwitchInitialized();

        void onHideSwitches();

        void onShowSwitches();
    }
}
