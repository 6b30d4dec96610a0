/*
 * Defines the promotions contract: update methods take banner infos and page content config, and
 * read methods return RxJava Observables of banner and page promotion data.
 */
package com.bralevo.middle.promotions

import com.bralevo.middle.lobby.model.promotions.BannerInfo
import com.bralevo.middle.lobby.model.promotions.PagePromotionInfo
import com.bralevo.middle.model.config.promotions.PromotionsPageContentConfig
import com.bralevo.middle.model.promotions.PromotionBannerInfo
import io.reactivex.Observable

interface Promotions {

    fun updateBannerInfo(promotionBannerInfo: PromotionBannerInfo)
    fun updateBannerInfos(promotionBannerInfos: List<PromotionBannerInfo>)
    fun updatePagePromotions(pagePromotions: PromotionsPageContentConfig)
    /**
     * Banners are looked up by both a style id and a promotion id, and the result comes back as a
     * list.
     */
    fun getBannerPromotions(styleId: String, promotionId: String): Observable<List<BannerInfo>>
    fun getPagePromotion(id: String): Observable<PagePromotionInfo>
    fun getPagePromotions(): Observable<List<PagePromotionInfo>>
}
