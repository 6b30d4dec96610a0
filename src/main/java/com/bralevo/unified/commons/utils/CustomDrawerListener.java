/*
 * Adapts DrawerLayout's four listener callbacks to optional RxJava 1 actions, forwarding each
 * event only when its action was supplied. The static factories build listeners that react to a
 * single event and ignore the other three, while the public constructor accepts any mix of the
 * four actions.
 */
package com.bralevo.unified.commons.utils;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import rx.functions.Action1;
import rx.functions.Action2;

public final class CustomDrawerListener implements DrawerLayout.DrawerListener {

    private final Action2<View, Float> slideAction;
    private final Action1<View> openedAction;
    private final Action1<View> closedAction;
    private final Action1<Integer> stateChangedAction;

    public static DrawerLayout.DrawerListener slideListener(Action2<View, Float> slideAction) {
        return new CustomDrawerListener(slideAction, null, null, null);
    }

    public static DrawerLayout.DrawerListener openedListener(Action1<View> openedAction) {
        return new CustomDrawerListener(null, openedAction, null, null);
    }
    public static DrawerLayout.DrawerListener closedListener(Action1<View> closedAction) {
        return new CustomDrawerListener(null, null, closedAction, null);
    }
    public static DrawerLayout.DrawerListener stateChangedListener(Action1<Integer> stateChangedAction) {
        return new CustomDrawerListener(null, null, null, stateChangedAction);
    }

    /**
     * Any argument may be null, and the matching callback then does nothing.
     */
    public CustomDrawerListener(Action2<View, Float> slideAction, Action1<View> openedAction,
                                Action1<View> closedAction, Action1<Integer> stateChangedAction) {
        this.slideAction = slideAction;
        this.openedAction = openedAction;
        this.closedAction = closedAction;
        this.stateChangedAction = stateChangedAction;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (slideAction != null) {
            // slideOffset is autoboxed to Float to fit the Action2 signature.
            slideAction.call(drawerView, slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (openedAction != null) {
            openedAction.call(drawerView);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (closedAction != null) {
            closedAction.call(drawerView);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (stateChangedAction != null) {
            // newState is boxed to Integer and passed on unchanged from DrawerLayout.
            stateChangedAction.call(newState);
        }
    }

}
