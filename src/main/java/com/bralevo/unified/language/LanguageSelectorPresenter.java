package com.bralevo.unified.language;

import android.text.TextUtils;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.header.HeaderPresenter;

/**
 * Offers the languages of the languages config and stores the chosen one; the app then starts
 * again from the splash screen, which loads the translations of that language.
 */
public class LanguageSelectorPresenter extends HeaderPresenter<LanguageSelectorContract.View, LanguageSelectorContract.Navigator>
        implements LanguageSelectorContract.Presenter {

    private final MiddleLayer middleLayer;

    public LanguageSelectorPresenter(LanguageSelectorContract.View view, LanguageSelectorContract.Navigator navigator, MiddleLayer middleLayer) {
        super(view, navigator);
        this.middleLayer = middleLayer;
    }

    @Override
    public void onResume() {
        super.onResume();
        view.showLanguages(middleLayer.getLanguageManager().getLanguages());
    }

    @Override
    public void selectLanguageClicked(String languageIso) {
        if (TextUtils.isEmpty(languageIso)) {
            return;
        }
        middleLayer.getLanguageManager().selectLanguage(languageIso);
        // The configs are loaded again, with the translations of the chosen language.
        middleLayer.invalidate();
        navigator.startSplashScreen();
    }
}
