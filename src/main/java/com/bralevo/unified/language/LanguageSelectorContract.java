/*
 * Ties together the language screen's view, which lists languages, a presenter that takes the
 * chosen iso code, and a navigator that restarts the app from the splash screen.
 */
package com.bralevo.unified.language;

import com.bralevo.middle.language.Language;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

import java.util.List;

/**
 * The first-run language selection screen.
 */
public final class LanguageSelectorContract {

    /**
     * Only holds the interfaces; it is never instantiated.
     */
    private LanguageSelectorContract() {
    }

    public interface View extends IView {

        void showLanguages(List<Language> languages);
    }

    public interface Presenter extends HeaderContract.Presenter {

        void selectLanguageClicked(String languageIso);
    }

    public interface Navigator extends HeaderContract.Navigator {

        /**
         * Starts the app again in the selected language.
         */
        void startSplashScreen();
    }
}
