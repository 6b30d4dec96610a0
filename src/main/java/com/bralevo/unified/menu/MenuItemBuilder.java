/*
 * Chooses which kind of view to create for a menu item style: first by its type string, then by
 * its element id. It delegates the building to nine abstract factory methods that subclasses
 * implement. buildItemView is final, so subclasses change how each kind looks but not how kinds
 * are chosen. It returns null for types other than "view", "button" and "image", and for a "view"
 * whose element id matches none of the three known ones.
 */
package com.bralevo.unified.menu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuProperties;

public abstract class MenuItemBuilder {

    /**
     * Element ids matched against getElementId to pick a builder.
     */
    private static final String MENU_PLACEHOLDER = "menu_placeholder";

    private static final String MENU_ID_USER_INFO = "menu_user_info";
    private static final String MENU_ID_MENU_BUTTON_LOGO = "menu_button_logo_view";
    private static final String MENU_ID_LOGO_MENU_BUTTON = "logo_menu_button_view";
    private static final String MENU_ID_LOGO = "menu_logo_image";
    private static final String MENU_ID_GAME_LOGO = "game_menu_logo_image";
    private static final String MENU_ID_LEFT_RIGHT_HAND_BUTTON = "left_right_hand_button";
    private static final String MENU_ID_SERVER_TIME_SWITCH_BUTTON = "server_time_switch_button";
    private static final String MENU_ID_SOUNDS_SWITCH_BUTTON = "sounds_switch_button";

    @SuppressWarnings("WeakerAccess")
    public MenuItemBuilder() {
    }

    public final MenuItemView buildItemView(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties) {
        MenuItemView menuItemView = null;
        // A switch on a null String throws NullPointerException, and so does the nested switch on
        // the element id; LobbyMenu catches and logs this.
        switch (menuItemStyle.getType()) {
            case "view":
                // A "view" with any other element id falls through and yields null.
                if (MENU_ID_USER_INFO.equals(menuItemStyle.getElementId())) {
                    menuItemView = buildUserInfoItem(context, container, menuItemStyle, menuProperties);
                } else if (MENU_ID_MENU_BUTTON_LOGO.equals(menuItemStyle.getElementId())) {
                    menuItemView = buildMenuButtonLogoItem(context, container, menuItemStyle, menuProperties);
                } else if (MENU_ID_LOGO_MENU_BUTTON.equals(menuItemStyle.getElementId())) {
                    menuItemView = buildLogoMenuButtonItem(context, container, menuItemStyle, menuProperties);
                }
                break;
            case "button":
                // Any "button" element id not listed below gets the generic button view.
                switch (menuItemStyle.getElementId()) {
                    case MENU_ID_LEFT_RIGHT_HAND_BUTTON:
                        menuItemView = buildTwoStateButtonItem(context, container, menuItemStyle, menuProperties);
                        break;
                    // Both switch ids share one builder; the item's style tells them apart.
                    case MENU_ID_SERVER_TIME_SWITCH_BUTTON:
                    case MENU_ID_SOUNDS_SWITCH_BUTTON:
                        menuItemView = buildSwitchButtonItem(context, container, menuItemStyle, menuProperties);
                        break;
                    default:
                        menuItemView = buildButtonItem(context, container, menuItemStyle, menuProperties);
                        break;
                }
                break;
            case "image":
                // Either logo id gives a logo and the placeholder id gives a placeholder. Every
                // other "image" id, including null, becomes a divider, because equals with a null
                // argument returns false.
                if (MENU_ID_LOGO.equals(menuItemStyle.getElementId()) || MENU_ID_GAME_LOGO.equals(menuItemStyle.getElementId())) {
                    menuItemView = buildLogoItem(context, container, menuItemStyle, menuProperties);
                } else if (MENU_PLACEHOLDER.equals(menuItemStyle.getElementId())) {
                    menuItemView = buildPlaceHolderItem(context, container, menuItemStyle, menuProperties);
                } else {
                    menuItemView = buildDividerItem(context, container, menuItemStyle, menuProperties);
                }
                break;
        }
        return menuItemView;
    }

    /**
     * Implementations must not return null, so a null from buildItemView means only an unmatched
     * type or element id.
     */
    @NonNull
    protected abstract MenuItemView buildButtonItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties);

    @NonNull
    protected abstract MenuItemView buildDividerItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties);

    @NonNull
    protected abstract MenuItemView buildLogoItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties);

    @NonNull
    protected abstract MenuItemView buildUserInfoItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties);

    @NonNull
    protected abstract MenuItemView buildTwoStateButtonItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties);

    @NonNull
    protected abstract MenuItemView buildSwitchButtonItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties);

    @NonNull
    protected abstract MenuItemView buildPlaceHolderItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties);

    @NonNull
    protected abstract MenuItemView buildMenuButtonLogoItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties);

    @NonNull
    protected abstract MenuItemView buildLogoMenuButtonItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties);
}
