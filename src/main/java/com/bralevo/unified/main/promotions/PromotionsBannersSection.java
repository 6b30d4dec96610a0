/*
 * Shows one list row holding a ViewPager of promotion banners. setBanners copies the caller's list
 * into the section's own banners list and asks for a rebind. Each bind builds a new BannersAdapter
 * over a snapshot of that list and sizes the page dots to it. A page-change listener, registered
 * once per holder, keeps the dots on the pager's current page. The adapter creates each page with
 * the section's banner view type, middle layer and click listener, and recycles each page the
 * pager drops.
 */
package com.bralevo.unified.main.promotions;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.lobby.model.promotions.BannerInfo;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.main.openedcategory.SectionTitle;
import com.bralevo.unified.recycler.NestedViewPagerViewHolder;
import com.bralevo.unified.recycler.SingleRowSection;
import com.bralevo.unified.view.bannerview.BannerItemView;
import com.bralevo.unified.view.bannerview.BannerViewListener;
import com.bralevo.unified.view.bannerview.BannerViewType;
import com.bralevo.unified.view.bannerview.BannersIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Promotion banners paged horizontally, with page dots and a link to all promotions. The banners
 * arrive later through setBanners; the row stays hidden while there are none.
 */
public class PromotionsBannersSection extends SingleRowSection<PromotionsBannersSection.ViewHolder> {

    private final IMiddleLayer middleLayer;
    private final BannerViewType bannerViewType;
    private final BannerViewListener bannerListener;
    private final Runnable onMore;
    /**
     * Owned list whose contents setBanners replaces, so later edits to the caller's list do not
     * reach the pager.
     */
    private final List<BannerInfo> banners = new ArrayList<>();

    public PromotionsBannersSection(Context context, IMiddleLayer middleLayer, BannerViewType bannerViewType,
                                    BannerViewListener bannerListener, Runnable onMore) {
        super(context);
        this.middleLayer = middleLayer;
        this.bannerViewType = bannerViewType;
        this.bannerListener = bannerListener;
        this.onMore = onMore;
    }

    public void setBanners(List<BannerInfo> newBanners) {
        // A null argument just empties the list, which hides the row on the next bind.
        banners.clear();
        if (newBanners != null) {
            banners.addAll(newBanners);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_promotions, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    public class ViewHolder extends NestedViewPagerViewHolder {

        private final ViewPager pager;
        private final BannersIndicatorView dots;

        ViewHolder(View itemView) {
            super(itemView);
            pager = itemView.findViewById(R.id.main_promotions_pager);
            dots = itemView.findViewById(R.id.main_promotions_dots);
            // Registered in the constructor rather than in bind, so repeated binds do not stack
            // listeners.
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    dots.setSelected(position);
                }
            });
        }

        @Override
        public void bind(int position) {
            itemView.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
            // No section style is passed, so the title and button keep their layout look; the
            // see-all button appears only when an onMore action exists.
            SectionTitle.bind(itemView, I18N.get("LOBBY_PROMOTIONS_SCREEN_TITLE"), null, onMore != null, onMore);
            // The adapter gets its own copy, so its count stays fixed until the next bind replaces
            // it, even if setBanners runs in between.
            pager.setAdapter(new BannersAdapter(new ArrayList<>(banners)));
            dots.setBannersCount(banners.size());
            // Syncs the dots with whatever page the pager shows after the adapter swap.
            dots.setSelected(pager.getCurrentItem());
            // One banner needs no dots; with zero banners the whole row is already GONE.
            dots.setVisibility(banners.size() > 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        protected ViewPager getViewPager() {
            return pager;
        }
    }

    private class BannersAdapter extends PagerAdapter {

        private final List<BannerInfo> items;

        BannersAdapter(List<BannerInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BannerInfo bannerInfo = items.get(position);
            BannerItemView view = BannerItemView.newInstance(container.getContext(), container, bannerViewType,
                    bannerInfo.getStyle(), middleLayer);
            view.setBannerClickListener(bannerListener);
            view.update(bannerInfo);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, so it can be recycled and detached directly.
            BannerItemView view = (BannerItemView) object;
            view.recycle();
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, because instantiateItem returns the view it
            // added.
            return view == object;
        }
    }
}
