/*
 * Builds the settings rows from the stored settings and the fingerprint login each time the screen
 * resumes, and hands them to the view. A tap on a switch row flips its flag and goes through the
 * same path as a direct change, which writes the value at once. A tap on a link row asks the
 * navigator for the matching screen. The items field is the list last shown, so a redraw after a
 * toggle shows the same row objects that were just changed.
 */
package com.bralevo.unified.settings;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.settings.Settings;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.header.HeaderPresenter;
import com.bralevo.utils.FeatureHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the player's settings into rows on every resume and stores each switch change at once.
 */
class SettingsPresenter extends HeaderPresenter<SettingsContract.View, SettingsContract.Navigator>
        implements SettingsContract.Presenter {

    private final MiddleLayer middleLayer;
    private final Settings settings;
    private List<SettingsItem> items = new ArrayList<>();

    SettingsPresenter(SettingsContract.View view, SettingsContract.Navigator navigator, MiddleLayer middleLayer) {
        super(view, navigator);
        this.middleLayer = middleLayer;
        this.settings = middleLayer.getSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume so that values changed elsewhere, or a feature switched on or
        // off, show up when the player returns; the old row objects are dropped.
        items = buildItems();
        view.showItems(items);
    }

    /**
     * Server time shows only where the system time feature is on, and fingerprint only where the
     * device and config allow the toggle.
     */
    private List<SettingsItem> buildItems() {
        List<SettingsItem> items = new ArrayList<>();
        items.add(new SettingsItem(SettingsItem.SOUNDS, I18N.get("LOBBY_SETTINGS_SOUNDS"), true, settings.isSoundEnabled()));
        if (FeatureHelper.isSystemTimeEnabled(middleLayer.getRepository())) {
            items.add(new SettingsItem(SettingsItem.SERVER_TIME, I18N.get("LOBBY_SETTINGS_SERVER_TIME"), true,
                    settings.isServerTimeEnabled()));
        }
        items.add(new SettingsItem(SettingsItem.WIFI_ONLY, I18N.get("LOBBY_SETTINGS_WIFI_ONLY"), true,
                settings.isWifiUpdateOnly()));
        if (middleLayer.getFingerprintLogin().isFingerprintToggleSettingAllowed()) {
            items.add(new SettingsItem(SettingsItem.FINGERPRINT, I18N.get("LOBBY_SETTINGS_FINGERPRINT"), true,
                    middleLayer.getFingerprintLogin().isFingerprintEnable()));
        }
        // The two link rows always come last, whatever optional rows were added before them.
        items.add(new SettingsItem(SettingsItem.GAME_MANAGEMENT, I18N.get("LOBBY_MENU_GAME_MANAGEMENT"), false, false));
        items.add(new SettingsItem(SettingsItem.ABOUT, I18N.get("LOBBY_ABOUT_SCREEN_TITLE"), false, false));
        return items;
    }

    @Override
    public void onItemClicked(SettingsItem item) {
        if (item.isSwitch()) {
            // The new state is the opposite of the row's current flag, e.g. a sounds row showing
            // true is stored as false.
            onItemChanged(item, !item.isChecked());
            // The settings are saved in the background: the rows keep the state just chosen.
            view.showItems(items);
        } else if (SettingsItem.GAME_MANAGEMENT.equals(item.getId())) {
            navigator.showGameManagementScreen();
        } else if (SettingsItem.ABOUT.equals(item.getId())) {
            navigator.showAboutScreen();
        }
    }

    @Override
    public void onItemChanged(SettingsItem item, boolean checked) {
        // The row flag is set before storing, so the row holds the new state even for an id that
        // the switch below ignores.
        item.setChecked(checked);
        switch (item.getId()) {
            case SettingsItem.SOUNDS:
                settings.setSoundEnabled(checked);
                break;
            case SettingsItem.SERVER_TIME:
                settings.setServerTimeEnabled(checked);
                break;
            case SettingsItem.WIFI_ONLY:
                middleLayer.getAnalytics().sendEvent(Events.just(checked ? "update_over_WiFi_on" : "update_over_WiFi_off"));
                settings.setWifiUpdateOnly(checked);
                break;
            case SettingsItem.FINGERPRINT:
                // Read before the write so the dialog appears only on a change from off to on: was
                // false and checked true shows it, was true and checked true does not.
                boolean wasEnabled = middleLayer.getFingerprintLogin().isFingerprintEnable();
                middleLayer.getFingerprintLogin().setFingerprintEnabled(checked);
                if (checked && !wasEnabled) {
                    view.showFingerprintEnabledDialog();
                }
                break;
            default:
                break;
        }
    }
}
