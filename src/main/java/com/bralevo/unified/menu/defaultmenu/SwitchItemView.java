/*
 * Extends the button row with a visible switch bound to one of two boolean settings, sound or
 * server time. The value is read from the value provider when one is given, otherwise from
 * Settings. Writes go to Settings only when there is no provider, and in both cases the change is
 * reported through notifySwitch. The switch is re-read whenever the row becomes visible.
 */
package com.bralevo.unified.menu.defaultmenu;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuProperties;
import com.bralevo.middle.settings.Settings;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.menu.MenuItemValueProvider;

/**
 * A drawer row with a switch for sounds or server time. A tap on the row flips the switch.
 */
class SwitchItemView extends ButtonItemView {

    private final Settings settings;
    private SwitchCompat switchView;

    SwitchItemView(Context context, ViewGroup parent, MenuItemWrapperStyle itemStyle, MenuProperties properties,
                   MenuItemValueProvider valueProvider, Settings settings) {
        super(context, parent, itemStyle, properties, valueProvider);
        this.settings = settings;
        refresh();
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        switchView = view.findViewById(R.id.menu_item_switch);
        switchView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onClicked() {
        switchView.toggle();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            refresh();
        }
    }

    /**
     * The listener is detached before setChecked, so syncing the switch to the stored value
     * neither stores it again nor reports a switch. A tap then toggles the switch and the restored
     * listener fires.
     */
    private void refresh() {
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(currentValue());
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (valueProvider == null) {
                store(isChecked);
            }
            notifySwitch(isChecked);
        });
    }

    private Action switchAction() {
        Action action = itemStyle.getAction();
        if (action == Action.Sounds || action == Action.ServerTime) {
            return action;
        }
        // With any other action the element id decides: only server_time_switch_button maps to
        // ServerTime, and every other id falls back to Sounds.
        return "server_time_switch_button".equals(itemStyle.getElementId()) ? Action.ServerTime : Action.Sounds;
    }

    private boolean currentValue() {
        Action action = switchAction();
        if (valueProvider != null) {
            return valueProvider.getBooleanValueByAction(action);
        }
        return action == Action.ServerTime ? settings.isServerTimeEnabled() : settings.isSoundEnabled();
    }

    private void store(boolean isChecked) {
        if (switchAction() == Action.ServerTime) {
            settings.setServerTimeEnabled(isChecked);
        } else {
            settings.setSoundEnabled(isChecked);
        }
    }
}
