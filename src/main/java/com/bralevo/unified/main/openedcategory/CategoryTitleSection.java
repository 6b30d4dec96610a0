/*
 * Turns a section title into a one-row list section. The holder inflates the title layout and, on
 * every bind, passes the title, section style, more-link flag and its Runnable to
 * SectionTitle.bind. HorizontalGamesSection and MoreAppsSection fill their titles through the same
 * helper.
 */
package com.bralevo.unified.main.openedcategory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.recycler.BaseViewHolder;
import com.bralevo.unified.recycler.SingleRowSection;

/**
 * The title row above a grid of a category's games.
 */
public class CategoryTitleSection extends SingleRowSection<CategoryTitleSection.ViewHolder> {

    private final String title;
    private final Style sectionStyle;
    private final boolean showMore;
    private final Runnable onMore;

    public CategoryTitleSection(Context context, String title, Style sectionStyle, boolean showMore, Runnable onMore) {
        super(context);
        this.title = title;
        this.sectionStyle = sectionStyle;
        this.showMore = showMore;
        this.onMore = onMore;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_section_title, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    public class ViewHolder extends BaseViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
            // All values are fixed at construction, so every bind of a recycled view shows the
            // same title and link.
            SectionTitle.bind(itemView, title, sectionStyle, showMore, onMore);
        }
    }
}
