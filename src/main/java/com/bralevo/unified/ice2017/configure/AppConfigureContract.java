package com.bralevo.unified.ice2017.configure;

import com.bralevo.middle.model.layouts.LayoutInfo;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

import java.util.List;

/**
 * Contract of the screen where the player picks which lobby layout the app loads.
 */
public final class AppConfigureContract {

    private AppConfigureContract() {
        //hidden
    }

    public interface View extends IView {

        void showLayouts(List<LayoutInfo> layouts, String currentLayoutId);
    }

    public interface Presenter extends HeaderContract.Presenter {

        void layoutSelected(LayoutInfo layout);
    }

    public interface Navigator extends HeaderContract.Navigator {

        /**
         * Drops the loaded configs and starts the app again, so the chosen layout is loaded.
         */
        void applyNewLayout();
    }
}
