/*
 * Declares the settings screen roles. The view shows the items and a fingerprint confirmation, the
 * presenter takes row taps and switch changes, and the navigator opens the about and game
 * management screens.
 */
package com.bralevo.unified.settings;

import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

import java.util.List;

/**
 * Contract of the settings screen.
 */
public final class SettingsContract {

    private SettingsContract() {
        //hidden
    }

    public interface View extends IView {

        void showItems(List<SettingsItem> items);

        void showFingerprintEnabledDialog();
    }

    public interface Presenter extends HeaderContract.Presenter {

        void onItemClicked(SettingsItem item);

        void onItemChanged(SettingsItem item, boolean checked);
    }

    public interface Navigator extends HeaderContract.Navigator {

        void showAboutScreen();

        void showGameManagementScreen();
    }
}
