/*
 * Feeds a ViewPager with one CategoryPageView per CategoryPage: instantiateItem builds the view,
 * passes it the listener and its page, and adds it to the container, while destroyItem removes it
 * again. Both updateFrom and setOnCategoryClickListener call notifyDataSetChanged. Because
 * getItemPosition returns POSITION_NONE, every page already shown is then destroyed and rebuilt,
 * so a new listener reaches it too.
 */
package com.bralevo.unified.main.categories.table;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.unified.main.OnCategoryClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the categories table, each a CategoryPageView.
 */
class CategoriesAdapter extends PagerAdapter {

    private final List<CategoryPage> pages = new ArrayList<>();
    private OnCategoryClickListener listener;

    void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
        notifyDataSetChanged();
    }

    void updateFrom(List<CategoryPage> newPages) {
        // The stored list is refilled in place; the caller's list itself is not kept.
        pages.clear();
        pages.addAll(newPages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CategoryPageView pageView = new CategoryPageView(container.getContext());
        pageView.setOnCategoryClickListener(listener);
        pageView.updateFrom(pages.get(position));
        container.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object that instantiateItem returns, so identity
        // comparison is enough.
        return view == object;
    }

    /**
     * Pages are rebuilt whenever the data changes, since a page view shows a fixed set of buttons.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
