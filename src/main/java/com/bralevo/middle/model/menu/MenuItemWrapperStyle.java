/*
 * Models one menu item that Gson reads through prefixed JSON names such as "string:type". It
 * implements FilteredItem by returning its filter. It carries the item's action and the action
 * data whose submenu MenuConfig searches recursively, and it holds the button style plus four
 * image names for the button's states. Because the id field has no serialized name, it keeps
 * whatever setId gives it.
 */
package com.bralevo.middle.model.menu;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.model.LobbyActionData;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.filter.Filter;
import com.bralevo.unified.commons.model.filter.FilteredItem;

/**
 * One menu item: what it is ("string:type": button, view, image), what it does and how its
 * button looks. The id is the item's key in the menu and is set by the config parser.
 */
public class MenuItemWrapperStyle implements FilteredItem {

    private String id;

    @SerializedName("string:element_id")
    private String elementId;

    @SerializedName("string:type")
    private String type;

    @SerializedName("string:name")
    private String name;

    @SerializedName("action:action")
    private Action action;

    /**
     * MenuConfig.findItem recurses into the submenu style held here; when this is null, the item
     * has no submenu to search.
     */
    @SerializedName("action_data:action_data_")
    private LobbyActionData menuItemWrapperActionData;

    /**
     * Id by which the game's button config can forbid this item.
     */
    @SerializedName("string:forbidden_id")
    private String forbiddenId;

    /**
     * This is null when the key is absent or when its value names neither constant.
     */
    @SerializedName("os:os")
    private MenuItemOs os;

    /**
     * Being primitive, this and hideMenuOnClick stay false when the key is missing.
     */
    @SerializedName("boolean:require_login")
    private boolean requireLogin;

    @SerializedName("boolean:hide_menu_on_click")
    private boolean hideMenuOnClick;

    @SerializedName("filter:filter_")
    private Filter filter;

    @SerializedName("button:button_")
    private MenuItemStyle button;

    /**
     * The four image names cover the button's normal, pressed, disabled and default states; each
     * has a setter, so code can replace one after parsing.
     */
    @SerializedName("image:button_image")
    private String buttonImage;

    @SerializedName("image:button_image_pressed")
    private String buttonImagePressed;

    @SerializedName("image:button_image_disabled")
    private String buttonImageDisabled;

    @SerializedName("image:button_image_default")
    private String buttonImageDefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getElementId() {
        return elementId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public LobbyActionData getMenuItemWrapperActionData() {
        return menuItemWrapperActionData;
    }

    public String getForbiddenId() {
        return forbiddenId;
    }

    public MenuItemOs getOs() {
        return os;
    }

    public boolean isRequireLogin() {
        return requireLogin;
    }

    public boolean isHideMenuOnClick() {
        return hideMenuOnClick;
    }

    /**
     * This is required by FilteredItem and returns the "filter:filter_" value, which is null when
     * the key is absent.
     */
    @Override
    public Filter getFilter() {
        return filter;
    }

    public MenuItemStyle getButton() {
        return button;
    }

    public void setButton(MenuItemStyle button) {
        this.button = button;
    }

    /**
     * The style that gives the item its look: its button.
     */
    public Style getPrimaryChild() {
        // Returns the same object as getButton, typed as its Style superclass; it is null when no
        // button is configured.
        return button;
    }

    public String getButtonImage() {
        return buttonImage;
    }

    public void setButtonImage(String buttonImage) {
        this.buttonImage = buttonImage;
    }

    public String getButtonImagePressed() {
        return buttonImagePressed;
    }

    public void setButtonImagePressed(String buttonImagePressed) {
        this.buttonImagePressed = buttonImagePressed;
    }

    public String getButtonImageDisabled() {
        return buttonImageDisabled;
    }

    public void setButtonImageDisabled(String buttonImageDisabled) {
        this.buttonImageDisabled = buttonImageDisabled;
    }

    public String getButtonImageDefault() {
        return buttonImageDefault;
    }

    public void setButtonImageDefault(String buttonImageDefault) {
        this.buttonImageDefault = buttonImageDefault;
    }
}
