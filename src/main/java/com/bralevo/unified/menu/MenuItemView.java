/*
 * Base for one menu entry. It keeps the item's style and properties and builds its view in the
 * constructor through createView, then onViewCreated. It reports taps and toggles to one listener
 * through notifyClick and notifySwitch. Subclasses supply the layout, the selected look and any
 * reaction to visibility changes.
 */
package com.bralevo.unified.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuProperties;
import com.bralevo.unified.commons.menu.MenuItemValueProvider;

public abstract class MenuItemView {
    protected final MenuItemWrapperStyle itemStyle;
    protected final MenuProperties properties;
    protected MenuItemValueProvider valueProvider;
    private View view;
    private MenuItemListener menuItemListener;

    @SuppressWarnings("WeakerAccess")
    public MenuItemView(Context context, ViewGroup parent, MenuItemWrapperStyle itemStyle, MenuProperties properties) {
        this(context, parent, itemStyle, properties, null);
    }

    @SuppressWarnings("WeakerAccess")
    public MenuItemView(Context context, ViewGroup parent, MenuItemWrapperStyle itemStyle, MenuProperties properties, MenuItemValueProvider valueProvider) {
        this.itemStyle = itemStyle;
        this.properties = properties;
        this.valueProvider = valueProvider;
        // createView and onViewCreated run inside this constructor, before any subclass
        // constructor body, so subclass fields assigned there are still unset when these hooks
        // run.
        this.view = createView(LayoutInflater.from(context), parent);
        // The content description uses the style name as given.
        view.setContentDescription(itemStyle.getName());
        onViewCreated(view);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onViewCreated(View view);

    /**
     * Only one listener is kept; LobbyMenu installs its own per-item listener here.
     */
    public void setMenuItemListener(MenuItemListener l) {
        menuItemListener = l;
    }

    public View getItemView() {
        return view;
    }

    public MenuItemWrapperStyle getMenuItemStyle() {
        return itemStyle;
    }

    /**
     * Does nothing by default; LobbyMenu calls it after each visibility change it makes through
     * its filter pass or showItemByAction.
     */
    @SuppressWarnings("WeakerAccess")
    protected void onVisibilityChanged(boolean isVisible) {
    }

    /**
     * With no listener set, taps and toggles are ignored.
     */
    protected void notifyClick() {
        if (menuItemListener != null) {
            menuItemListener.onClick(itemStyle);
        }
    }

    protected void notifySwitch(boolean isOn) {
        if (menuItemListener != null) {
            menuItemListener.onSwitch(itemStyle, isOn);
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public abstract void setSelected(boolean selected);
}
