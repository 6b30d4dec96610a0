package com.bralevo.unified.commons.game;

import android.content.res.Configuration;

/**
 * The screen shown while a game loads. It is a View as well; hosts forward their lifecycle to it.
 */
public interface IGameLoadingScreenView {

    void setGame(String gameCode);

    void setProgress(int progress);

    void setIndeterminate(boolean indeterminate);

    void show();

    void hide();

    void hide(boolean withAnimation);

    boolean isVisible();

    void setProgressVisibility(boolean visibility);

    void onConfigurationChangedPublic(Configuration newConfig);

    void setGameLicenseIcon(int iconResource);

    void setLicenseText(String licenseText);

    void setGameName(CharSequence gameName);

    void setScaleFactor(float scale);

    void onResume();

    void onPause();
}
