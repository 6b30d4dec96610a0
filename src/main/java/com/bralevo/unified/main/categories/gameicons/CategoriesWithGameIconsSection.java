/*
 * Lays out categories with game icons as grid cells, two per row. getSpanSize halves the span
 * count, and createViewHolder builds a CategoryItemView from the section's own Style. Each
 * holder's bindItem fills the view from a CategoryRecord and sends taps to the listener with the
 * record's category.
 */
package com.bralevo.unified.main.categories.gameicons;

import android.content.Context;
import android.view.ViewGroup;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.main.OnCategoryClickListener;
import com.bralevo.unified.recycler.ArraySection;
import com.bralevo.unified.recycler.ViewHolderWithData;

import java.util.List;

/**
 * Category buttons showing a few of their games' icons, two per row.
 */
public class CategoriesWithGameIconsSection extends ArraySection<CategoryRecord, CategoriesWithGameIconsSection.ViewHolder> {

    /**
     * With an odd span count such as 5, 5 / 2 = 2, so two cells take 4 spans and one span stays
     * empty in each row.
     */
    static final int COLUMNS = 2;

    private final Style itemStyle;
    private final boolean loggedIn;
    private final OnCategoryClickListener listener;

    public CategoriesWithGameIconsSection(Context context, List<CategoryRecord> categories, Style itemStyle, boolean loggedIn,
                                          OnCategoryClickListener listener) {
        super(context, categories);
        this.itemStyle = new Style(itemStyle);
        this.loggedIn = loggedIn;
        this.listener = listener;
    }

    @Override
    public int getSpanSize(int position, int spanCount) {
        // max keeps at least one span when spanCount is 1, which gives one cell per row.
        return Math.max(1, spanCount / COLUMNS);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(CategoryItemView.newInstance(parent.getContext(), parent, itemStyle));
    }

    public class ViewHolder extends ViewHolderWithData<CategoryRecord> {

        private final CategoryItemView view;

        ViewHolder(CategoryItemView view) {
            super(view);
            this.view = view;
        }

        @Override
        protected void bindItem(final CategoryRecord record, int position) {
            view.update(record.category, record.games, itemStyle, loggedIn);
            view.setOnClickListener(v -> listener.onCategoryClicked(record.category));
        }
    }
}
