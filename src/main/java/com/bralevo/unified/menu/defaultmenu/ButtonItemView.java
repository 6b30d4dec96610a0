/*
 * Inflates the button row layout and fills it in onViewCreated. The title is the localized text
 * for the item style's name. When a primary child style exists, it styles the row and the title
 * together with the menu properties. When a button image is set, the icon becomes visible with its
 * normal and pressed images. A tap goes through onClicked, which subclasses can override, before
 * notifyClick is called.
 */
package com.bralevo.unified.menu.defaultmenu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuProperties;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.MenuItemValueProvider;
import com.bralevo.unified.menu.MenuItemView;
import com.bralevo.unified.utils.StyleHelper;

/**
 * A drawer row with icon and title; a tap reports the item.
 */
class ButtonItemView extends MenuItemView {

    protected ImageView icon;
    protected TextView title;
    protected TextView value;

    ButtonItemView(Context context, ViewGroup parent, MenuItemWrapperStyle itemStyle, MenuProperties properties,
                   MenuItemValueProvider valueProvider) {
        super(context, parent, itemStyle, properties, valueProvider);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_menu_item_button, parent, false);
    }

    @Override
    protected void onViewCreated(View view) {
        icon = view.findViewById(R.id.menu_item_icon);
        title = view.findViewById(R.id.menu_item_title);
        value = view.findViewById(R.id.menu_item_value);
        title.setText(I18N.get(itemStyle.getName()));
        Style primaryChild = itemStyle.getPrimaryChild();
        if (primaryChild != null) {
            // Without a primary child the row and title keep the look from their layout.
            StyleHelper.applyMenuItemProperties(view, title, primaryChild, properties);
        }
        // Without a button image the icon keeps the visibility it has in the layout.
        if (!TextUtils.isEmpty(itemStyle.getButtonImage())) {
            icon.setVisibility(View.VISIBLE);
            StyleHelper.setBgImage(icon, itemStyle.getButtonImage(), itemStyle.getButtonImagePressed());
        }
        view.setOnClickListener(v -> onClicked());
    }

    /**
     * Single place that turns a tap into notifyClick, for subclasses that need to act before or
     * instead of it.
     */
    protected void onClicked() {
        notifyClick();
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is shown through the row view's selected state, which state-list drawables in
        // the layout can react to.
        getItemView().setSelected(selected);
    }
}
