/*
 * A header fragment that builds the presenter, reuses the promotions layout for its list and empty
 * label, and renders whatever list the presenter passes to showApps. The fragment owns the app
 * list, and the adapter reads it by position. Taps on a row or on its action button go to the
 * presenter's appClicked. Each showApps call replaces the whole list and rebinds every row, and
 * the empty label shows only when the new list has no apps.
 */
package com.bralevo.unified.moreapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.middle.model.AppInfo;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.utils.GlideImageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The operator's other apps, each with a button to open or install it.
 */
public class MoreAppsFragment extends HeaderFragment<MoreAppsContract.Presenter, MoreAppsContract.Navigator>
        implements MoreAppsContract.View {

    /**
     * Backing list shared with the adapter; only showApps changes it.
     */
    private final List<AppInfo> apps = new ArrayList<>();
    private AppsAdapter adapter;
    private TextView emptyLabel;

    public static MoreAppsFragment newInstance() {
        // Created with a back button and no search in the header.
        return new Builder().withBack().noSearch().build();
    }

    public static class Builder extends HeaderFragment.Builder<MoreAppsFragment> {

        @Override
        protected MoreAppsFragment createFragment() {
            return new MoreAppsFragment();
        }
    }

    @Override
    protected MoreAppsContract.Presenter createPresenter(@Nullable Bundle savedInstanceState) {
        // The presenter gets the activity as its context, which it passes on to the more-apps
        // model and to the install and store calls.
        return new MoreAppsPresenter(this, navigator, getMiddle(), getActivity());
    }

    @Override
    protected String getConfigType() {
        return LobbyCommonStyles.CONFIG_MORE_APPS;
    }

    @Override
    protected Action getAction() {
        return Action.OpenMoreApps;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotions, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView.addMode(1);
        headerView.setTitle(I18N.get("LOBBY_MORE_APPS_SCREEN_TITLE"));
        // The promotions layout's views are reused: its empty label and list get the more-apps
        // texts and adapter.
        emptyLabel = findViewById(R.id.promotions_empty);
        emptyLabel.setText(I18N.get("LOBBY_MORE_APPS_NO_APPS"));
        RecyclerView list = findViewById(R.id.promotions_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AppsAdapter();
        list.setAdapter(adapter);
    }

    @Override
    public void showApps(List<AppInfo> newApps) {
        // The contents are copied rather than the list kept, so later changes to the caller's list
        // do not reach the adapter; notifyDataSetChanged then rebinds every row. Example: a first
        // call with 3 apps hides the label, and a later call with 0 apps shows it.
        apps.clear();
        apps.addAll(newApps);
        adapter.notifyDataSetChanged();
        emptyLabel.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppHolder> {

        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_more_apps_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AppHolder holder, int position) {
            final AppInfo appInfo = apps.get(position);
            holder.name.setText(appInfo.getName());
            // The button text follows the installed flag: the open key for an installed app, the
            // install key otherwise.
            holder.action.setText(I18N.get(appInfo.isInstalled() ? "LOBBY_MORE_APPS_OPEN" : "LOBBY_MORE_APPS_INSTALL"));
            // With no icon URL the holder's image is recycled, so a reused holder does not keep
            // the previous app's icon.
            if (!TextUtils.isEmpty(appInfo.getIcon())) {
                new GlideImageProvider().setImageURI(holder.icon, appInfo.getIcon());
            } else {
                new GlideImageProvider().recycleImage(holder.icon);
            }
            // The button and the whole row report the same app, captured at bind time.
            holder.action.setOnClickListener(v -> presenter.appClicked(appInfo));
            holder.itemView.setOnClickListener(v -> presenter.appClicked(appInfo));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        class AppHolder extends RecyclerView.ViewHolder {

            final ImageView icon;
            final TextView name;
            final TextView action;

            AppHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.app_icon);
                name = itemView.findViewById(R.id.app_name);
                action = itemView.findViewById(R.id.app_action);
            }
        }
    }
}
