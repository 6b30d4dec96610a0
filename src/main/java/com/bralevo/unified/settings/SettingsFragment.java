/*
 * Shows the list of SettingsItem that the presenter passes to showItems. The fragment owns that
 * list and replaces it as a whole each time. A private adapter draws every item as a title row
 * with an optional switch. It forwards row taps to presenter.onItemClicked and switch toggles to
 * presenter.onItemChanged. A label style from the settings page configuration, when present, is
 * applied to every title. The presenter can also ask for a one-button confirmation after
 * fingerprint login is enabled.
 */
package com.bralevo.unified.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.utils.StyleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's settings: switches for sounds, server time, Wi-Fi-only updates and fingerprint
 * login, and links to game management and the about screen.
 */
public class SettingsFragment extends HeaderFragment<SettingsContract.Presenter, SettingsContract.Navigator>
        implements SettingsContract.View {

    /**
     * The adapter reads this list by position. It changes only in showItems, and each change is
     * followed by a full refresh.
     */
    private final List<SettingsItem> items = new ArrayList<>();
    private ItemsAdapter adapter;
    /**
     * Resolved in onViewCreated before the adapter is created, so every holder can read it. It
     * stays null when the page or its item style is missing.
     */
    private Style itemStyle;

    public static SettingsFragment newInstance() {
        return new Builder().withBack().noSearch().build();
    }

    public static class Builder extends HeaderFragment.Builder<SettingsFragment> {

        @Override
        protected SettingsFragment createFragment() {
            return new SettingsFragment();
        }
    }

    @Override
    protected SettingsContract.Presenter createPresenter(@Nullable Bundle savedInstanceState) {
        return new SettingsPresenter(this, navigator, getMiddle());
    }

    @Override
    protected String getConfigType() {
        return LobbyCommonStyles.CONFIG_SETTINGS_PAGE;
    }

    @Override
    protected Action getAction() {
        return Action.OpenSettings;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView.addMode(1);
        headerView.setTitle(I18N.get("LOBBY_SETTINGS_SCREEN_TITLE"));
        // The page style is looked up with the same key that getConfigType returns.
        Style pageStyle = getMiddle().getLobbyRepository().getCommonStyles().getConfigStyle(getConfigType());
        itemStyle = pageStyle != null ? pageStyle.getContentStyle("label:settings_item") : null;
        RecyclerView list = findViewById(R.id.settings_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ItemsAdapter();
        list.setAdapter(adapter);
    }

    @Override
    public void showItems(List<SettingsItem> newItems) {
        items.clear();
        // The contents are copied into the fragment's own list, so the adapter keeps reading the
        // same list instance.
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showFingerprintEnabledDialog() {
        // The tag names the alert inside the child fragment manager.
        Alert.builder()
                .message(I18N.get("LOBBY_POPUP_FINGERPRINT_ID_ENABLED"))
                .positiveButton(I18N.get("LOBBY_POPUP_OK"))
                .show(getChildFragmentManager(), "fingerprintEnabled");
    }

    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_submenu_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            final SettingsItem item = items.get(position);
            holder.title.setText(item.getTitle());
            // Recycled holders still carry the listener for their previous item. Removing it first
            // stops setChecked from reporting the previous item to the presenter with the new
            // item's value.
            holder.switchView.setOnCheckedChangeListener(null);
            holder.switchView.setVisibility(item.isSwitch() ? View.VISIBLE : View.GONE);
            // The checked state is set even on hidden switches.
            holder.switchView.setChecked(item.isChecked());
            if (item.isSwitch()) {
                // Only switch items report changes.
                holder.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onItemChanged(item, isChecked));
            }
            // Every row, switch or not, reports its tap to the presenter.
            holder.itemView.setOnClickListener(v -> presenter.onItemClicked(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {

            final TextView title;
            final SwitchCompat switchView;

            ItemHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.submenu_item_title);
                switchView = itemView.findViewById(R.id.submenu_item_switch);
                // The style is applied once, when the holder is created, and not again on each
                // bind.
                if (itemStyle != null) {
                    StyleHelper.applyLabelStyle(title, itemStyle);
                }
            }
        }
    }
}
