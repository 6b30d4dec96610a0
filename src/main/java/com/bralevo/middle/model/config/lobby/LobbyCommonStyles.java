/*
 * Insertion-ordered map from config-type keys to screen and component styles, where the string
 * constants name the keys callers pass in. initialize() merges the entry stored under
 * CONFIG_SHARED into every other entry through Style.applySharedConfigStyle, so it must run after
 * the map is filled and before styles are read. getConfigStyle and getFooter look up a single key
 * and fall back to the shared style when that key is null or absent.
 */
package com.bralevo.middle.model.config.lobby;

import com.bralevo.middle.model.config.lobby.style.Style;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LobbyCommonStyles extends LinkedHashMap<String, Style> {
    public static final String CONFIG_ACCOUNT_CHECK = "account_check";
    public static final String CONFIG_LOGIN_PAGE = "screen_login:login";
    public static final String CONFIG_FORGOT_PASSWORD_PAGE = "screen_forgot_password:forgot_password";
    public static final String CONFIG_LANGUAGE_SELECTOR = "screen_language:language_selector";
    public static final String CONFIG_CATEGORY_PAGE = "screen_category:category";
    public static final String CONFIG_LAUNCH_SCREEN = "screen_launch:launch";
    public static final String CONFIG_GAME_SPLASH_SCREEN = "screen_splash:game_splash_screen";
    public static final String CONFIG_GAME_TOUR_FINISH_SCREEN = "screen_game_tour_finish:game_tour_finish_screen";
    public static final String CONFIG_UPDATE_SCREEN = "screen_update:update_screen";
    public static final String CONFIG_GAME_ADVISOR = "screen_advisor:game_advisor";
    public static final String CONFIG_GAME_INFO = "screen_game_info:game_info";
    public static final String CONFIG_SESSION_PANEL = "session_panel:lobby_session_panel";
    public static final String CONFIG_CHAT = "screen_chat:chat";
    public static final String CONFIG_FOOTER = "footer:footer_";
    public static final String CONFIG_CHANGE_PASSWORD_PAGE = "screen_change_password:change_password";
    public static final String CONFIG_ABOUT_PAGE = "screen_about:about";
    public static final String CONFIG_IN_GAME_LOBBY_PAGE = "screen_in_game_lobby:in_game_lobby";
    public static final String CONFIG_PROMOTIONS_PAGE = "screen_promotions:promotions";
    public static final String CONFIG_3DOTS_MENU = "3_dots_menu";
    public static final String CONFIG_SEARCH_PAGE = "screen_search:search";
    public static final String CONFIG_MORE_APPS = "screen_more:more";
    public static final String CONFIG_ICE2017_APP_CONFIGURE_PAGE = "screen_ice_config:ice2017_configure";
    public static final String CONFIG_GAME_MANAGEMENT_AUTOMATICALLY_PAGE = "screen_game_management_auto:game_management_automatically";
    public static final String CONFIG_GAME_MANAGEMENT_MANUAL_PAGE = "screen_game_management_manual:game_management";
    public static final String CONFIG_GAME_TIME_LIMIT_ERROR_DIALOG = "alert_session_limits_end:time_limit_error_dialog";
    public static final String CONFIG_GAME_LIMITS_DIALOG = "alert_session_limits:game_limits_dialog";
    public static final String CONFIG_AUTOPLAY_DIALOG = "popup_autoplay_limits:autoplay_dialog";
    public static final String CONFIG_HOME = "screen_home:home";
    public static final String CONFIG_FINGERPRINT_DIALOG = "popup_touch_id:touch_id_dialog";
    public static final String CONFIG_VIRTUAL_CARD_DIALOG = "screen_virtual_card:virtual_card";
    public static final String CONFIG_SHARED = "shared:shared_";
    public static final String CONFIG_SHARE_DIALOG = "popup_shared:share_dialog";
    public static final String CONFIG_GAME_UI_LIMITATION_PANEL = "limitation_panel:gameui_limitation_panel";
    public static final String CONFIG_RECENTLY_PLAYED_TOAST = "toast:recently_downloaded_toast";
    public static final String CONFIG_EXTERNAL_PAGE = "webview_navbar:external_page";
    public static final String CONFIG_SETTINGS_PAGE = "screen_settings:settings";
    public static final String CONFIG_FAVORITES_PAGE = "screen_favorites:favorites";
    public static final String CONFIG_IT_BRING_MONEY = "italy_bring_money_dialog";
    public static final String CONFIG_IT_CHOOSE_MODE = "italy_choose_mode_dialog";
    public static final String CONFIG_ALERT = "alert:alert_";
    public static final String CONFIG_BLOCKED_GAME_DIALOG = "screen_blocked_games:block_game_dialog";
    public static final String CONFIG_TOASTER_MESSAGE = "toaster:toaster_message";
    public static final String CONFIG_GAME_TOUR_SCREEN = "style:game_tour";

    /**
     * Source-retained marker for parameters that should hold one of the CONFIG_ constants; it is
     * not kept in class files, so nothing reads it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigType {
    }

    /**
     * Does nothing when there is no shared entry. Every other entry receives the shared style
     * together with its own key. The shared entry itself is skipped so that it is never merged
     * into itself. Entries added after this call get no merge.
     */
    public void initialize() {
        Style sharedStyle = get(CONFIG_SHARED);
        if (sharedStyle != null) {
            //Apply shared config to all config styles
            for (Map.Entry<String, Style> entry : entrySet()) {
                if(!CONFIG_SHARED.equals(entry.getKey())) {
                    entry.getValue().applySharedConfigStyle(entry.getKey(), sharedStyle);
                }
            }
        }
    }

    /**
     * Example: getConfigStyle(CONFIG_CHAT) returns the "screen_chat:chat" style when present; if
     * that key is missing, or the argument is null, it returns the shared style, which may itself
     * be null.
     */
    public Style getConfigStyle(@ConfigType String configType){
        Style configStyle = (configType == null) ? null : get(configType);
        return (configStyle != null) ? configStyle : get(CONFIG_SHARED);
    }

    /**
     * Returns the live key view of this map, so later puts appear in it and removals through it
     * remove map entries.
     */
    public Collection<String> getElementsIds() {
        return keySet();
    }

    /**
     * Footer lookup, with the same shared-style fallback as getConfigStyle.
     */
    public Style getFooter(){
        return getConfigStyle(CONFIG_FOOTER);
    }

    /**
     * Unlike getConfigStyle, this returns only the shared entry with no fallback, so the result is
     * null when that entry is absent.
     */
    public Style getSharedStyle() {
        return get(CONFIG_SHARED);
    }

    /**
     * Delegates to LinkedHashMap.get unchanged and returns null for a missing key.
     */
    @Override
    public Style get(Object key) {
        return super.get(key);
    }
}
