/*
 * Each time the screen resumes, gets AboutInfo from Settings and passes it to the view's showInfo.
 * The Settings object is taken from the MiddleLayer once, in the constructor.
 */
package com.bralevo.unified.about;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.settings.Settings;
import com.bralevo.unified.header.HeaderPresenter;

class AboutPresenter extends HeaderPresenter<AboutContract.View, AboutContract.Navigator>
        implements AboutContract.Presenter {

    private static final String TAG = AboutPresenter.class.getSimpleName();
    private final Settings settings;

    public AboutPresenter(AboutContract.View view, AboutContract.Navigator navigator,
                          MiddleLayer middleLayer) {
        super(view, navigator);

        this.settings = middleLayer.getSettings();
    }

    @Override
    public void onResume() {
        settings.getAboutInfo().subscribe(view::showInfo);
    }
}
