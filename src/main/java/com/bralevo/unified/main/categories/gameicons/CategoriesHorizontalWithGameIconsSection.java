/*
 * Shows categories as one list row holding a nested horizontal RecyclerView. The row's holder
 * applies the section style and installs a fresh ItemsAdapter on each bind. That adapter sizes
 * every CategoryItemView to a fraction of the screen width and fills it from a CategoryRecord. The
 * constructor copies the category list and builds its own Style from the item style, and taps on a
 * button report the record's category to the listener.
 */
package com.bralevo.unified.main.categories.gameicons;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.main.OnCategoryClickListener;
import com.bralevo.unified.recycler.NestedRecyclerViewHolder;
import com.bralevo.unified.recycler.SingleRowSection;
import com.bralevo.unified.utils.StyleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Category buttons with game icons in one horizontally scrolling row; the width holds a little
 * more than two buttons.
 */
public class CategoriesHorizontalWithGameIconsSection extends SingleRowSection<CategoriesHorizontalWithGameIconsSection.ViewHolder> {

    /**
     * The screen width is divided by this to size each button, so about 2.3 buttons are visible
     * and the third is cut off at the edge.
     */
    private static final float VISIBLE_ITEMS = 2.3f;

    private final List<CategoryRecord> categories;
    private final Style sectionStyle;
    private final Style itemStyle;
    private final boolean loggedIn;
    private final OnCategoryClickListener listener;

    public CategoriesHorizontalWithGameIconsSection(Context context, List<CategoryRecord> categories, Style sectionStyle,
                                                    Style itemStyle, boolean loggedIn, OnCategoryClickListener listener) {
        super(context);
        // Copied so later changes to the caller's list do not alter what the adapter binds or
        // counts.
        this.categories = new ArrayList<>(categories);
        this.sectionStyle = sectionStyle;
        this.itemStyle = new Style(itemStyle);
        this.loggedIn = loggedIn;
        this.listener = listener;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_horizontal_list, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    public class ViewHolder extends NestedRecyclerViewHolder {

        private final RecyclerView list;

        ViewHolder(View itemView) {
            super(itemView);
            list = (RecyclerView) itemView;
            // The list runs horizontally and is not reversed. Nested scrolling is switched off so
            // the inner list does not take part in the outer list's nested scrolling.
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            list.setNestedScrollingEnabled(false);
        }

        @Override
        public void bind(int position) {
            if (sectionStyle != null) {
                StyleHelper.applyViewStyle(list, sectionStyle);
            }
            // A new adapter on each bind rebuilds the row from the current records. Passing false
            // lets the new adapter reuse the existing item views, which works because every
            // adapter here creates the same view type.
            list.swapAdapter(new ItemsAdapter(), false);
        }

        @Override
        protected RecyclerView getNestedRecyclerView() {
            return list;
        }
    }

    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CategoryItemView view = CategoryItemView.newInstance(parent.getContext(), parent, itemStyle);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Example: on a 1080 px screen, 1080 / 2.3 = 469.56, cast to 469; with 8 px margins on
            // each side the width is 453. Subtracting the margins keeps width plus margins at one
            // 2.3rd of the screen. The cast assumes newInstance gave the view margin layout
            // params.
            params.width = (int) (AndroidUtils.getScreenWidth() / VISIBLE_ITEMS) - params.leftMargin - params.rightMargin;
            view.setLayoutParams(params);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            final CategoryRecord record = categories.get(position);
            // Every bind refreshes the reused view with this record's games, the item style and
            // the login state captured at construction.
            holder.view.update(record.category, record.games, itemStyle, loggedIn);
            holder.view.setOnClickListener(v -> listener.onCategoryClicked(record.category));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {

            final CategoryItemView view;

            ItemHolder(CategoryItemView view) {
                super(view);
                this.view = view;
            }
        }
    }
}
