/*
 * A loading-screen view that meets the IGameLoadingScreenView contract but has no effect: every
 * setter, show, hide and lifecycle callback has an empty body. isVisible reports false, so callers
 * can hold a non-null loading screen and call it in any order.
 */
package com.bralevo.gameplatform.overlay.view.game;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.bralevo.unified.commons.game.IGameLoadingScreenView;

/**
 * Simple class that does not perform any actions.
 */
public class DefaultLoadingScreenView extends View implements IGameLoadingScreenView {

    /**
     * The three constructors mirror the standard View constructors, so the view can be created in
     * code or inflated from XML with attributes and a default style.
     */
    public DefaultLoadingScreenView(Context context) {
        super(context);
    }

    public DefaultLoadingScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultLoadingScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setGame(String gameCode) {

    }

    @Override
    public void setProgress(int progress) {

    }

    @Override
    public void setIndeterminate(boolean indeterminate) {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void hide(boolean withAnimation) {

    }

    /**
     * Reports false even right after show(), because show() keeps no state; code that waits for
     * this screen to become visible never sees it.
     */
    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void setProgressVisibility(boolean visibility) {

    }

    @Override
    public void onConfigurationChangedPublic(final Configuration newConfig) {

    }

    @Override
    public void setGameLicenseIcon(final int iconResource) {

    }

    @Override
    public void setLicenseText(final String licenseText) {

    }

    @Override
    public void setGameName(CharSequence gameName) {

    }

    @Override
    public void setScaleFactor(final float scale) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
