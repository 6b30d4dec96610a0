/*
 * Inflates the logo row layout and fills its image. Depending on the constructor's position flag,
 * it also shows one of two menu-button views, wired to report a click on the item. The logo takes
 * the item's button image if one is set, else the primary child style when it has a URL. With
 * neither, the image the layout defines stays.
 */
package com.bralevo.unified.menu.defaultmenu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuProperties;
import com.bralevo.unified.R;
import com.bralevo.unified.menu.MenuItemView;
import com.bralevo.unified.utils.StyleHelper;

/**
 * The logo row of the drawer, optionally with a menu button before or after the logo. A tap on the
 * menu button reports the item.
 */
class LogoItemView extends MenuItemView {

    /**
     * Any value other than MENU_BUTTON_LAST selects the start-side button, and only NO_MENU_BUTTON
     * leaves it hidden.
     */
    static final int NO_MENU_BUTTON = 0;
    static final int MENU_BUTTON_FIRST = 1;
    static final int MENU_BUTTON_LAST = 2;

    private final int menuButtonPosition;

    LogoItemView(Context context, ViewGroup parent, MenuItemWrapperStyle itemStyle, MenuProperties properties,
                 int menuButtonPosition) {
        super(context, parent, itemStyle, properties);
        this.menuButtonPosition = menuButtonPosition;
        // The lookup needs the row returned by getItemView(). With NO_MENU_BUTTON the start-side
        // button is still found, but it is left as the layout defines it and nothing reports its
        // clicks.
        View menuButton = getItemView().findViewById(menuButtonPosition == MENU_BUTTON_LAST
                ? R.id.menu_logo_menu_button_end : R.id.menu_logo_menu_button);
        if (menuButtonPosition != NO_MENU_BUTTON) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(v -> notifyClick());
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_menu_item_logo, parent, false);
    }

    @Override
    protected void onViewCreated(View view) {
        ImageView logo = view.findViewById(R.id.menu_logo_image);
        Style primaryChild = itemStyle.getPrimaryChild();
        if (!TextUtils.isEmpty(itemStyle.getButtonImage())) {
            StyleHelper.setBgImage(logo, itemStyle.getButtonImage());
        } else if (primaryChild != null && primaryChild.getUrl() != null) {
            StyleHelper.applyImageStyle(logo, primaryChild);
        }
    }

    @Override
    public void setSelected(boolean selected) {
    }
}
