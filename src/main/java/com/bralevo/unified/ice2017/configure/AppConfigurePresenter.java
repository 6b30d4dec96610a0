/*
 * Gives the view the layout list and the current layout id on each resume. A tap on a row either
 * closes the screen, or stores the new layout and has the navigator reload the app with it.
 */
package com.bralevo.unified.ice2017.configure;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.layouts.LayoutInfo;
import com.bralevo.middle.model.layouts.LayoutsConfig;
import com.bralevo.unified.header.HeaderPresenter;

import java.util.Collections;

/**
 * Lists the layouts of layouts.json; choosing another one saves it and reloads the app with it.
 */
class AppConfigurePresenter extends HeaderPresenter<AppConfigureContract.View, AppConfigureContract.Navigator>
        implements AppConfigureContract.Presenter {

    private final MiddleLayer middleLayer;

    AppConfigurePresenter(AppConfigureContract.View view, AppConfigureContract.Navigator navigator, MiddleLayer middleLayer) {
        super(view, navigator);
        this.middleLayer = middleLayer;
    }

    @Override
    public void onResume() {
        super.onResume();
        LayoutsConfig layoutsConfig = middleLayer.getRepository().getLayoutsConfig();
        LayoutInfo current = middleLayer.getLayouts().getCurrentLayout();
        // With no layouts config the view gets an empty list, and with no current layout it gets a
        // null id, so no row is marked.
        view.showLayouts(layoutsConfig != null ? layoutsConfig.getLayouts() : Collections.<LayoutInfo>emptyList(),
                current != null ? current.getId() : null);
    }

    @Override
    public void layoutSelected(LayoutInfo layout) {
        LayoutInfo current = middleLayer.getLayouts().getCurrentLayout();
        // Tapping the layout already in use changes nothing and just closes the screen.
        if (current != null && current.getId().equals(layout.getId())) {
            navigator.closeCurrentScreen();
        } else {
            // The id is saved before applyNewLayout, so the restarted app loads it.
            middleLayer.getSettings().setCurrentLayout(layout.getId());
            navigator.applyNewLayout();
        }
    }
}
