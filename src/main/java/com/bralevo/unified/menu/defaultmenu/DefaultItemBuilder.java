/*
 * Implements each item factory method of MenuItemBuilder, each returning a new view for one item
 * kind. Button, two-state and switch items receive the value provider, which may be null.
 * Two-state and switch items also receive the middle layer's settings, and the user info item
 * receives the middle layer itself. The three logo variants share LogoItemView and differ only in
 * the menu-button constant passed: none, first or last.
 */
package com.bralevo.unified.menu.defaultmenu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuProperties;
import com.bralevo.unified.commons.menu.MenuItemValueProvider;
import com.bralevo.unified.menu.MenuItemBuilder;
import com.bralevo.unified.menu.MenuItemView;

/**
 * Builds the standard item views of the lobby drawer and of the in-game menu. With a value
 * provider (in a game) switches and two-state buttons show the game's values; without one (in the
 * lobby) they show and store the player's settings.
 */
public class DefaultItemBuilder extends MenuItemBuilder {

    private final IMiddleLayer middleLayer;
    /**
     * Passed unchanged to every view that takes one, so all items built here read the same
     * provider.
     */
    private final MenuItemValueProvider valueProvider;

    public DefaultItemBuilder(IMiddleLayer middleLayer, MenuItemValueProvider valueProvider) {
        this.middleLayer = middleLayer;
        this.valueProvider = valueProvider;
    }

    @NonNull
    @Override
    protected MenuItemView buildButtonItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties) {
        return new ButtonItemView(context, container, menuItemStyle, menuProperties, valueProvider);
    }

    @NonNull
    @Override
    protected MenuItemView buildDividerItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties) {
        return new DividerItemView(context, container, menuItemStyle, menuProperties);
    }

    @NonNull
    @Override
    protected MenuItemView buildLogoItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties) {
        // Plain logo without a menu button.
        return new LogoItemView(context, container, menuItemStyle, menuProperties, LogoItemView.NO_MENU_BUTTON);
    }

    @NonNull
    @Override
    protected MenuItemView buildUserInfoItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties) {
        return new UserInfoItemView(context, container, menuItemStyle, menuProperties, middleLayer);
    }

    @NonNull
    @Override
    protected MenuItemView buildTwoStateButtonItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties) {
        // The settings are fetched from the middle layer each time such an item is built, not once
        // in the constructor.
        return new TwoStateButtonItemView(context, container, menuItemStyle, menuProperties, valueProvider, middleLayer.getSettings());
    }

    @NonNull
    @Override
    protected MenuItemView buildSwitchButtonItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties) {
        // Takes the same inputs as the two-state item: the shared provider and the current
        // settings.
        return new SwitchItemView(context, container, menuItemStyle, menuProperties, valueProvider, middleLayer.getSettings());
    }

    @NonNull
    @Override
    protected MenuItemView buildPlaceHolderItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties) {
        return new PlaceHolderItemView(context, container, menuItemStyle, menuProperties);
    }

    @NonNull
    @Override
    protected MenuItemView buildMenuButtonLogoItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties) {
        // The logo variant whose constant places the menu button first.
        return new LogoItemView(context, container, menuItemStyle, menuProperties, LogoItemView.MENU_BUTTON_FIRST);
    }

    @NonNull
    @Override
    protected MenuItemView buildLogoMenuButtonItem(Context context, ViewGroup container, MenuItemWrapperStyle menuItemStyle, MenuProperties menuProperties) {
        // The logo variant whose constant places the menu button last.
        return new LogoItemView(context, container, menuItemStyle, menuProperties, LogoItemView.MENU_BUTTON_LAST);
    }
}
