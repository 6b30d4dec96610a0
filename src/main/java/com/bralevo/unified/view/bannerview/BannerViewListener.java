/*
 * Lets the host react when a promotion item is chosen or a more-info URL is requested.
 */
package com.bralevo.unified.view.bannerview;

import com.bralevo.middle.lobby.model.promotions.PromotionItem;

/**
 * Taps on a promotion banner.
 */
public interface BannerViewListener {

    void bannerSelected(PromotionItem promotionItem);

    void onMoreInfoClicked(String url);
}
