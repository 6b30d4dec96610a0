/*
 * Loads and drives one submenu's rows. Every resume runs the style's ordered content through the
 * content filter and drops rows by feature flags and by the iOS-only marker. Each remaining item
 * is wrapped with its current switch state and delivered to the view on the main thread. onPause
 * cancels a load still in progress. Clicks on known switch rows flip and persist the state; clicks
 * on non-switch rows go to the navigator.
 */
package com.bralevo.unified.submenu;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.model.menu.MenuItemOs;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuStyle;
import com.bralevo.middle.settings.Settings;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.header.HeaderPresenter;
import com.bralevo.utils.FeatureHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public final class SubmenuPresenter extends HeaderPresenter<SubmenuContract.View, SubmenuContract.Navigator> implements SubmenuContract.Presenter {

    private static final String GAME_MANAGEMENT_AUTO = "game_management_auto_button";
    private static final String TOUCH_ID_BUTTON = "touch_id_button";

    private static final String GAME_SOUNDS_BUTTON = "game_sounds_button";
    private static final String SERVER_TIME_BUTTON = "server_time_button";
    private static final String WIFI_ONLY_UPDATE = "wifi_only_button";
    /**
     * onItemClick does not list this id, so its state changes only through onItemChanged.
     */
    private static final String LOAD_BY_WIFI_BUTTON = "use_wifi_only";
    private static final String FINGERPRINT_ID_BUTTON = "fingerprint_id_button";

    private final MiddleLayer middleLayer;
    private final Settings settings;
    private final MenuStyle menuStyle;
    private final Repository repository;

    /**
     * Holds the current row load so onPause can cancel it. A new load replaces it on each resume.
     */
    private Subscription menuItemsSubscribtion;

    public SubmenuPresenter(final SubmenuContract.View view, final SubmenuContract.Navigator navigator, final MiddleLayer middleLayer, final MenuStyle menuStyle) {
        super(view, navigator);
        this.middleLayer = middleLayer;
        this.menuStyle = menuStyle;
        this.settings = middleLayer.getSettings();
        this.repository = middleLayer.getRepository();
    }

    @Override
    public void onResume() {
        String menuName = null;
        if (menuName != null) {
            view.showTitle(I18N.get(menuName));
        }
        // Rows are rebuilt on every resume, so setting changes made elsewhere appear when the
        // screen returns.
        showItems();
    }

    @Override
    public void onPause() {
        // Unsubscribing stops a late result from reaching a paused view.
        if (menuItemsSubscribtion != null && !menuItemsSubscribtion.isUnsubscribed()) {
            menuItemsSubscribtion.unsubscribe();
        }
    }

    @Override
    public void onItemClick(final SubmenuItem submenuItem) {
        final MenuItemWrapperStyle item = submenuItem.getMenuItemStyle();
        // A switch row whose id is not listed below is neither toggled nor passed to the
        // navigator.
        if (item.getAction() == Action.Switch) {
            switch (item.getElementId()) {
                case TOUCH_ID_BUTTON:
                case GAME_SOUNDS_BUTTON:
                case SERVER_TIME_BUTTON:
                case FINGERPRINT_ID_BUTTON:
                case WIFI_ONLY_UPDATE:
                    // Example: a sounds row shown as enabled calls onItemChanged with false, which
                    // stores false in settings. updateItems then redraws the row as off.
                    onItemChanged(submenuItem, !submenuItem.isEnabled());
                    view.updateItems();
                    break;
            }
        } else {
            navigator.handleMenuAction(item);
        }
    }

    @Override
    public void onItemChanged(SubmenuItem submenuItem, boolean isChecked) {
        final MenuItemWrapperStyle item = submenuItem.getMenuItemStyle();
        // The row state is updated before the setting is written, so the redraw reflects it for
        // every element id.
        submenuItem.setEnabled(isChecked);
        switch (item.getElementId()) {
            case GAME_SOUNDS_BUTTON:
                settings.setSoundEnabled(isChecked);
                break;
            case SERVER_TIME_BUTTON:
                settings.setServerTimeEnabled(isChecked);
                break;
            case TOUCH_ID_BUTTON:
            case FINGERPRINT_ID_BUTTON:
                // The previous state is read before it is overwritten. The dialog then appears
                // only on an off-to-on change; turning on an already enabled fingerprint shows
                // nothing.
                boolean fingerpringt = middleLayer.getFingerprintLogin().isFingerprintEnable();
                middleLayer.getFingerprintLogin().setFingerprintEnabled(isChecked);
                if (isChecked && !fingerpringt) {
                    view.showFingerprintEnabledDialog();
                }
                break;
            case WIFI_ONLY_UPDATE:
                // Sends "update_over_WiFi_on" or "update_over_WiFi_off" before the setting is
                // stored.
                middleLayer.getAnalytics().sendEvent(Events.just(isChecked ? "update_over_WiFi_on" : "update_over_WiFi_off"));
                settings.setWifiUpdateOnly(isChecked);
                break;
            case LOAD_BY_WIFI_BUTTON:
                middleLayer.getGameManagement().setWifiOnly(isChecked);
            default:
                break;
        }
    }

    private void showItems() {
        // A parent id that the menu config lacks has no style, and so no rows.
        if (menuStyle == null) {
            return;
        }
        // Each list from the content filter is split into single items, filtered, mapped, then
        // gathered back into one list.
        menuItemsSubscribtion = RxBridge.create(middleLayer.getContentFilter().filter(menuStyle.getContent().getOrderedContent()))
            .flatMap(menuItemStyles -> Observable.from(menuItemStyles)
                .filter(menuItemStyle -> {
                    // Server time, fingerprint and automatic game management rows are kept only
                    // when their feature is available. Every other id is kept.
                    switch (menuItemStyle.getElementId()) {
                        case SERVER_TIME_BUTTON:
                            return FeatureHelper.isSystemTimeEnabled(repository);
                        case FINGERPRINT_ID_BUTTON:
                        case TOUCH_ID_BUTTON:
                            return middleLayer.getFingerprintLogin().isFingerprintToggleSettingAllowed();
                        case GAME_MANAGEMENT_AUTO:
                            return middleLayer.getRepository().getFeatureConfig().isAutomaticGameManagementEnabled();
                        default:
                            return true;
                    }
                })
                .filter(menuItemStyle -> menuItemStyle.getOs() != MenuItemOs.ios)
                .map(menuItemStyle -> new SubmenuItem(menuItemStyle, isMenuItemEnabled(menuItemStyle)))
                .toList())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::showItems);
    }

    private boolean isMenuItemEnabled(MenuItemWrapperStyle menuItemStyle) {
        // Non-switch rows are always created disabled. Switch rows read their stored value, and
        // unknown switch ids default to false.
        if (menuItemStyle.getAction() != Action.Switch) {
            return false;
        } else {
            switch (menuItemStyle.getElementId()) {
                case GAME_SOUNDS_BUTTON:
                    return settings.isSoundEnabled();
                case SERVER_TIME_BUTTON:
                    return settings.isServerTimeEnabled();
                case TOUCH_ID_BUTTON:
                case FINGERPRINT_ID_BUTTON:
                    return settings.isFingerprintEnabled();
                case WIFI_ONLY_UPDATE:
                    return settings.isWifiUpdateOnly();
                case LOAD_BY_WIFI_BUTTON:
                    return middleLayer.getGameManagement().onWifiOnly();
                default:
                    return false;
            }
        }
    }
}
