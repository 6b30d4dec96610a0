/*
 * Shows the lobby layouts in a list with the current one marked, and passes a tap on a row to the
 * presenter. The presenter from createPresenter pushes the layouts and the current layout id
 * through showLayouts, which refills the fragment's own list. The inner adapter reads that list
 * and currentLayoutId on every bind. showLayouts must only run after onViewCreated, because it
 * notifies the adapter created there.
 */
package com.bralevo.unified.ice2017.configure;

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
import com.bralevo.middle.model.layouts.LayoutInfo;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.header.HeaderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The layouts the app can load, the current one marked; a tap on another applies it.
 */
public class AppConfigureFragment extends HeaderFragment<AppConfigureContract.Presenter, AppConfigureContract.Navigator>
        implements AppConfigureContract.View {

    /**
     * The rows' data. showLayouts copies the caller's entries in, so later changes to the caller's
     * list don't reach the rows.
     */
    private final List<LayoutInfo> layouts = new ArrayList<>();
    /**
     * Compared with each row's id on bind to mark the current layout. A null value marks no row.
     */
    private String currentLayoutId;
    private LayoutsAdapter adapter;

    /**
     * The header gets a back button and no search.
     */
    public static AppConfigureFragment newInstance() {
        return new Builder().withBack().noSearch().build();
    }

    public static class Builder extends HeaderFragment.Builder<AppConfigureFragment> {

        @Override
        protected AppConfigureFragment createFragment() {
            return new AppConfigureFragment();
        }
    }

    @Override
    protected AppConfigureContract.Presenter createPresenter(@Nullable Bundle savedInstanceState) {
        // The presenter gets this fragment as its view, the fragment's navigator, and the middle
        // layer it reads layouts from and saves the choice to.
        return new AppConfigurePresenter(this, navigator, getMiddle());
    }

    @Override
    protected String getConfigType() {
        return LobbyCommonStyles.CONFIG_ICE2017_APP_CONFIGURE_PAGE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The settings screen layout is reused here; its settings_list becomes the list of
        // layouts.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView.addMode(1);
        headerView.setTitle(I18N.get("LOBBY_APP_CONFIGURE_SCREEN_TITLE"));
        // The adapter is attached once, here, and later only refreshed by showLayouts.
        RecyclerView list = findViewById(R.id.settings_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LayoutsAdapter();
        list.setAdapter(adapter);
    }

    @Override
    public void showLayouts(List<LayoutInfo> newLayouts, String currentLayoutId) {
        // Clearing and then adding copies the entries. A full notifyDataSetChanged follows because
        // both the rows and the marked row may change at once.
        layouts.clear();
        layouts.addAll(newLayouts);
        this.currentLayoutId = currentLayoutId;
        adapter.notifyDataSetChanged();
    }

    private class LayoutsAdapter extends RecyclerView.Adapter<LayoutsAdapter.LayoutHolder> {

        @Override
        public LayoutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LayoutHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_submenu_item, parent, false));
        }

        @Override
        public void onBindViewHolder(LayoutHolder holder, int position) {
            final LayoutInfo layout = layouts.get(position);
            // A layout with a null name shows its id instead, e.g. id "classic" with no name shows
            // "classic".
            holder.title.setText(layout.getName() != null ? layout.getName() : layout.getId());
            // A row is current only when its id is non-null and equals currentLayoutId, so a null
            // currentLayoutId marks nothing.
            holder.itemView.setSelected(layout.getId() != null && layout.getId().equals(currentLayoutId));
            // The marker follows the selected state set just above, and it is reset on every bind,
            // so a recycled holder never keeps a stale marker.
            holder.marker.setVisibility(holder.itemView.isSelected() ? View.VISIBLE : View.GONE);
            // The listener is set again on each bind, so a recycled row always sends the layout it
            // now shows.
            holder.itemView.setOnClickListener(v -> presenter.layoutSelected(layout));
        }

        @Override
        public int getItemCount() {
            return layouts.size();
        }

        class LayoutHolder extends RecyclerView.ViewHolder {

            final TextView title;
            final SwitchCompat marker;

            LayoutHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.submenu_item_title);
                marker = itemView.findViewById(R.id.submenu_item_switch);
                // The switch, checked and disabled, marks the current layout.
                marker.setChecked(true);
                marker.setEnabled(false);
            }
        }
    }
}
