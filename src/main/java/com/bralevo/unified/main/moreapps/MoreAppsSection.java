/*
 * Shows apps as a horizontal nested RecyclerView under a section title. setApps replaces the
 * stored list and calls notifyDataSetChanged. Each bind then sets up the title with a link that
 * calls onMoreAppsClicked and hides the whole row while the list is empty. It also installs a new
 * AppsAdapter over a copy of the list, which fills each item with the app's name and icon and
 * sends taps to onAppClicked.
 */
package com.bralevo.unified.main.moreapps;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.middle.model.AppInfo;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.main.openedcategory.SectionTitle;
import com.bralevo.unified.recycler.NestedRecyclerViewHolder;
import com.bralevo.unified.recycler.SingleRowSection;
import com.bralevo.unified.utils.GlideImageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The operator's other apps in one horizontally scrolling row, with a link to the more-apps
 * screen. The apps arrive later through setApps; until then the row is empty.
 */
public class MoreAppsSection extends SingleRowSection<MoreAppsSection.ViewHolder> {

    public interface Listener {
        void onAppClicked(AppInfo appInfo);

        void onMoreAppsClicked();
    }

    /**
     * Refilled in place by setApps; each adapter receives its own snapshot of it.
     */
    private final List<AppInfo> apps = new ArrayList<>();
    private final Listener listener;

    public MoreAppsSection(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    public void setApps(List<AppInfo> newApps) {
        apps.clear();
        // null is treated as an empty list, so the row is hidden on the next bind.
        if (newApps != null) {
            apps.addAll(newApps);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_more_apps, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    public class ViewHolder extends NestedRecyclerViewHolder {

        private final RecyclerView list;

        ViewHolder(View itemView) {
            super(itemView);
            list = itemView.findViewById(R.id.main_section_apps);
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            list.setNestedScrollingEnabled(false);
        }

        @Override
        public void bind(int position) {
            SectionTitle.bind(itemView, I18N.get("LOBBY_MORE_APPS_SCREEN_TITLE"), null, true, listener::onMoreAppsClicked);
            // GONE takes the row out of layout while there are no apps, instead of leaving a title
            // over an empty list.
            itemView.setVisibility(apps.isEmpty() ? View.GONE : View.VISIBLE);
            // The adapter gets its own copy, so a later setApps cannot change its items before the
            // next bind installs a new adapter.
            list.swapAdapter(new AppsAdapter(new ArrayList<>(apps)), false);
        }

        @Override
        protected RecyclerView getNestedRecyclerView() {
            return list;
        }
    }

    private class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppHolder> {

        private final List<AppInfo> items;

        AppsAdapter(List<AppInfo> items) {
            this.items = items;
        }

        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_app_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AppHolder holder, int position) {
            final AppInfo appInfo = items.get(position);
            holder.name.setText(appInfo.getName());
            // TextUtils.isEmpty covers both a null and an empty URL; in either case recycleImage
            // is called on the view instead of loading an image.
            if (!TextUtils.isEmpty(appInfo.getIcon())) {
                new GlideImageProvider().setImageURI(holder.icon, appInfo.getIcon());
            } else {
                new GlideImageProvider().recycleImage(holder.icon);
            }
            // The listener is set per bind so it captures this position's AppInfo.
            holder.itemView.setOnClickListener(v -> listener.onAppClicked(appInfo));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class AppHolder extends RecyclerView.ViewHolder {

            final ImageView icon;
            final TextView name;

            AppHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.app_icon);
                name = itemView.findViewById(R.id.app_name);
            }
        }
    }
}
