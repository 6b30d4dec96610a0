/*
 * Supplies a grid section of category buttons. getSpanSize gives each button an equal share of the
 * grid's span count. createViewHolder inflates a badge layout, and each holder styles its TextView
 * once from the section style. On every bind the holder sets the category name and a click that
 * reports the category to the listener.
 */
package com.bralevo.unified.main.categories.badges.vertical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.main.OnCategoryClickListener;
import com.bralevo.unified.recycler.ArraySection;
import com.bralevo.unified.recycler.ViewHolderWithData;
import com.bralevo.unified.utils.StyleHelper;

import java.util.List;

/**
 * Category buttons in rows of columns buttons each; one column gives a vertical list.
 */
public class CategoriesSectionBadgesVertical extends ArraySection<Category, CategoriesSectionBadgesVertical.ViewHolder> {

    /**
     * Key looked up in the section style for the per-button style; when the section style has no
     * entry for it, the buttons keep the layout's own look.
     */
    private static final String STYLE_BUTTON = "button:category";

    private final Style sectionStyle;
    private final int columns;
    private final OnCategoryClickListener listener;

    public CategoriesSectionBadgesVertical(Context context, List<Category> categories, Style sectionStyle, int columns,
                                           OnCategoryClickListener listener) {
        super(context, categories);
        this.sectionStyle = sectionStyle;
        // Clamped to at least one so getSpanSize never divides by zero; a column count of 0 or
        // below acts as a single column.
        this.columns = Math.max(1, columns);
        this.listener = listener;
    }

    @Override
    public int getSpanSize(int position, int spanCount) {
        // Integer division: with spanCount 6 and 4 columns each button gets 6 / 4 = 1 span, so a
        // row holds 6 buttons, not 4. The max keeps the result at 1 when columns exceeds
        // spanCount.
        return Math.max(1, spanCount / columns);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_category_badge, parent, false));
    }

    public class ViewHolder extends ViewHolderWithData<Category> {

        private final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated layout's root view is used directly as the TextView, so the cast fails
            // unless that root is one.
            title = (TextView) itemView;
            // Styling is done once per holder here rather than in bindItem, since the style is the
            // same for every button of the section.
            Style buttonStyle = sectionStyle != null ? sectionStyle.getContentStyle(STYLE_BUTTON) : null;
            if (buttonStyle != null) {
                StyleHelper.applyButtonStyle(title, buttonStyle);
            }
        }

        @Override
        protected void bindItem(final Category category, int position) {
            title.setText(category.getName());
            itemView.setOnClickListener(v -> listener.onCategoryClicked(category));
        }
    }
}
