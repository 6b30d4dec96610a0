/*
 * Binds each submenu item to a row holding a title, an optional icon and an optional switch,
 * styled from the item's menu style and the shared menu properties. Switch changes and row taps
 * are reported through the listener given at construction. The section only puts the item's
 * enabled flag into the switch and does not change that flag itself.
 */
package com.bralevo.unified.submenu;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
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
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.recycler.ArraySection;
import com.bralevo.unified.recycler.ViewHolderWithData;
import com.bralevo.unified.utils.StyleHelper;

/**
 * The rows of a submenu. Switch items show a switch that reports its changes; a tap on any row
 * reports the row.
 */
public class SubmenuSection extends ArraySection<SubmenuItem, SubmenuSection.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(SubmenuItem item);

        void onItemChanged(SubmenuItem item, boolean isChecked);
    }

    private final MenuProperties menuProperties;
    private final OnItemClickListener listener;

    public SubmenuSection(Context context, MenuProperties menuProperties, OnItemClickListener listener) {
        super(context);
        this.menuProperties = menuProperties;
        this.listener = listener;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false, since the recycler attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_submenu_item, parent, false));
    }

    /**
     * Inner, not static, so the bound lambdas reach the section's listener and menu properties.
     */
    public class ViewHolder extends ViewHolderWithData<SubmenuItem> {

        private final ImageView icon;
        private final TextView title;
        private final SwitchCompat switchView;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.submenu_item_icon);
            title = itemView.findViewById(R.id.submenu_item_title);
            switchView = itemView.findViewById(R.id.submenu_item_switch);
        }

        @Override
        protected void bindItem(final SubmenuItem item, int position) {
            MenuItemWrapperStyle style = item.getMenuItemStyle();
            title.setText(I18N.get(style.getName()));
            Style primaryChild = style.getPrimaryChild();
            if (primaryChild != null) {
                StyleHelper.applyMenuItemProperties(itemView, title, primaryChild, menuProperties);
            }
            // The icon is hidden when there is no button image, so a recycled row does not keep an
            // earlier item's icon.
            if (!TextUtils.isEmpty(style.getButtonImage())) {
                icon.setVisibility(View.VISIBLE);
                StyleHelper.setBgImage(icon, style.getButtonImage(), style.getButtonImagePressed());
            } else {
                icon.setVisibility(View.GONE);
            }

            boolean isSwitch = style.getAction() == Action.Switch;
            // The listener is cleared first so that restoring the checked state does not report a
            // change.
            switchView.setOnCheckedChangeListener(null);
            switchView.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
            // The checked state is set on hidden switches too; for items that are not switches it
            // has no visible effect.
            switchView.setChecked(item.isEnabled());
            if (isSwitch) {
                // The lambda captures this item, so a recycled row reports the item it was last
                // bound to.
                switchView.setOnCheckedChangeListener((buttonView, isChecked) -> listener.onItemChanged(item, isChecked));
            }
            // Set for every row, switch or not.
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }
    }
}
