/*
 * Lists page promotions as banner rows in a RecyclerView. setPromotions filters and stores them,
 * and onBindViewHolder hands one to a BannerHolder, which builds a fresh BannerItemView for it.
 * Every banner shares the click listener and middle layer given to the constructor, and every
 * banner uses the Promotion1 banner type.
 */
package com.bralevo.unified.promotions;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.lobby.model.promotions.BannerInfo;
import com.bralevo.middle.lobby.model.promotions.PagePromotionInfo;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.view.bannerview.BannerItemView;
import com.bralevo.unified.view.bannerview.BannerViewListener;
import com.bralevo.unified.view.bannerview.BannerViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotions of the promotions page as a vertical list of banners.
 */
public class PromotionBannersAdapter extends RecyclerView.Adapter<PromotionBannersAdapter.BannerHolder> {

    private static final String LOG_TAG = "PromotionBannersAdapter";

    private final IMiddleLayer middleLayer;
    private final BannerViewListener listener;
    /**
     * Holds only promotions that passed the corner radius check; the item count and positions come
     * from this list.
     */
    private final List<PagePromotionInfo> promotions = new ArrayList<>();

    public PromotionBannersAdapter(IMiddleLayer middleLayer, BannerViewListener listener) {
        this.middleLayer = middleLayer;
        this.listener = listener;
    }

    /**
     * A banner lays out its image with its style's corner radius, so promotions whose style has
     * none are left out.
     */
    public void setPromotions(List<PagePromotionInfo> newPromotions) {
        // The previous list is replaced, not merged: with three new promotions, one of them
        // lacking a corner radius, the adapter shows two.
        promotions.clear();
        for (PagePromotionInfo promotion : newPromotions) {
            if (promotion.getStyle() != null && promotion.getStyle().getProperties() != null
                    && promotion.getStyle().getProperties().getCornerRadius() != null) {
                promotions.add(promotion);
            } else {
                Logger.w(LOG_TAG, "Promotion " + promotion.getPromotionItem().getId() + " has no style with a corner radius");
            }
        }
        // A full refresh, since any row may have changed or been filtered out.
        notifyDataSetChanged();
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so viewType is ignored and each holder starts as an empty
        // frame.
        return new BannerHolder(parent);
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        holder.bind(promotions.get(position));
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    /**
     * The banner view is made per bind, because its layout and style come with the promotion.
     */
    class BannerHolder extends RecyclerView.ViewHolder {

        private final ViewGroup container;

        BannerHolder(ViewGroup parent) {
            // The frame fills the width and takes the height of its banner, so rows differ in
            // height with their content.
            super(new android.widget.FrameLayout(parent.getContext()));
            container = (ViewGroup) itemView;
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void bind(PagePromotionInfo promotion) {
            // A recycled holder still holds its previous banner, which has to be removed before
            // the new one is added, or the banners would stack.
            container.removeAllViews();
            BannerItemView view = BannerItemView.newInstance(container.getContext(), container, BannerViewType.Promotion1,
                    promotion.getStyle(), middleLayer);
            view.setBannerClickListener(listener);
            view.update(new BannerInfo(promotion.getPromotionItem(), promotion.getStyle()));
            container.addView(view);
        }
    }
}
