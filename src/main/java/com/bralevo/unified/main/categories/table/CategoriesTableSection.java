/*
 * Puts the paged categories table into a list as a single row. createViewHolder builds a
 * CategoriesTableView and hands it the listener once, and each bind passes the copied category
 * list and the menu style to that view. The holder exposes the view's inner ViewPager to the
 * nested-pager base class. canShow lets callers check beforehand whether the menu style carries
 * what the table needs.
 */
package com.bralevo.unified.main.categories.table;

import android.content.Context;
import android.view.ViewGroup;

import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.main.OnCategoryClickListener;
import com.bralevo.unified.recycler.NestedViewPagerViewHolder;
import com.bralevo.unified.recycler.SingleRowSection;

import android.support.v4.view.ViewPager;

import com.bralevo.unified.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The paged table of category buttons (categories_menu_layout_1).
 */
public class CategoriesTableSection extends SingleRowSection<CategoriesTableSection.ViewHolder> {

    private final List<Category> categories;
    private final Style menuStyle;
    private final OnCategoryClickListener listener;

    public CategoriesTableSection(Context context, List<Category> categories, Style menuStyle, OnCategoryClickListener listener) {
        super(context);
        // Copied so later changes to the caller's list do not reach the table.
        this.categories = new ArrayList<>(categories);
        this.menuStyle = menuStyle;
        this.listener = listener;
    }

    /**
     * The table paints each button from the menu style: it needs button colours, category images
     * and a "button:category" style with text colour and size.
     */
    public static boolean canShow(Style menuStyle) {
        // A null style or null properties fails the check at once instead of throwing in the calls
        // below.
        if (menuStyle == null || menuStyle.getProperties() == null) {
            return false;
        }
        Style buttonStyle = menuStyle.getContentStyle("button:category");
        // Empty lists count as missing, so both button colours and category images need at least
        // one entry; the button style must also have a text colour and a text size.
        return menuStyle.getProperties().getButtonColors() != null
                && !menuStyle.getProperties().getButtonColors().isEmpty()
                && menuStyle.getProperties().getCategoryImages() != null
                && !menuStyle.getProperties().getCategoryImages().isEmpty()
                && buttonStyle != null && buttonStyle.getTextColor() != null && buttonStyle.getTextSize() != null;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        CategoriesTableView view = CategoriesTableView.newInstance(parent.getContext(), parent);
        // Set once when the view is created, since the listener is the same for every bind of this
        // section.
        view.setOnCategoryClickListener(listener);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    public class ViewHolder extends NestedViewPagerViewHolder {

        private final CategoriesTableView tableView;

        ViewHolder(CategoriesTableView tableView) {
            super(tableView);
            this.tableView = tableView;
        }

        @Override
        public void bind(int position) {
            tableView.updateFrom(categories, menuStyle);
        }

        @Override
        protected ViewPager getViewPager() {
            // Looked up by id on each call; findViewById returns null if the table's layout has no
            // view with that id.
            return tableView.findViewById(R.id.view_sections_pager);
        }
    }
}
