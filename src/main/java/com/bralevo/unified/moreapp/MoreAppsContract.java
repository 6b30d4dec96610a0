/*
 * Groups the view, presenter and navigator interfaces of the other-apps screen. The presenter
 * pushes the app list to showApps and receives taps through appClicked. The header presenter
 * contract supplies the shared header behaviour.
 */
package com.bralevo.unified.moreapp;

import com.bralevo.middle.model.AppInfo;
import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

import java.util.List;

/**
 * Contract of the screen listing the operator's other apps.
 */
public final class MoreAppsContract {

    private MoreAppsContract() {
        //hidden
    }

    public interface View extends IView {

        void showApps(List<AppInfo> apps);
    }

    public interface Presenter extends HeaderContract.Presenter {

        void appClicked(AppInfo appInfo);
    }

    public interface Navigator extends ICommonNavigator {
    }
}
