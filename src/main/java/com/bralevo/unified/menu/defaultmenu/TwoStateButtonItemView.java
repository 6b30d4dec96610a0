/*
 * Keeps the hand choice in leftHanded, loaded from the value provider when there is one and from
 * Settings otherwise, and shows it as localized text in the inherited value view. A tap flips the
 * flag, saves it to Settings only when there is no provider, redraws the text and reports the new
 * value. Becoming visible reloads the value.
 */
package com.bralevo.unified.menu.defaultmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuProperties;
import com.bralevo.middle.settings.Settings;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.menu.MenuItemValueProvider;

/**
 * The left/right hand button: it shows the current hand and a tap switches to the other one.
 */
class TwoStateButtonItemView extends ButtonItemView {

    private final Settings settings;
    private boolean leftHanded;

    TwoStateButtonItemView(Context context, ViewGroup parent, MenuItemWrapperStyle itemStyle, MenuProperties properties,
                           MenuItemValueProvider valueProvider, Settings settings) {
        super(context, parent, itemStyle, properties, valueProvider);
        this.settings = settings;
        refresh();
    }

    @Override
    protected void onClicked() {
        leftHanded = !leftHanded;
        if (valueProvider == null) {
            settings.setLeftHanded(leftHanded);
        }
        showValue();
        notifySwitch(leftHanded);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            refresh();
        }
    }

    private void refresh() {
        leftHanded = valueProvider != null
                ? valueProvider.getBooleanValueByAction(Action.LeftRightHand)
                : settings.isLeftHanded();
        showValue();
    }

    private void showValue() {
        value.setVisibility(View.VISIBLE);
        value.setText(I18N.get(leftHanded ? "LOBBY_MENU_LEFT_HAND" : "LOBBY_MENU_RIGHT_HAND"));
    }
}
