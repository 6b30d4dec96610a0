/*
 * Builds the promotion lists for a promotions page and for banners from repository configuration,
 * a content filter, cell styles and a cached image base URL. Two BehaviorSubjects act as refresh
 * triggers: each emission makes the page or banner stream re-read the repository, filter the
 * promotions, resolve each image URL and wrap each result with its style. The update methods write
 * new configuration into the repository before signalling. Because both triggers are seeded at
 * construction, subscribers get a first list straight away.
 */
package com.bralevo.middle.promotions

import android.content.Context
import android.webkit.URLUtil

import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.content.ContentFilter
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.lobby.model.promotions.BannerInfo
import com.bralevo.middle.lobby.model.promotions.PagePromotionInfo
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.model.config.promotions.PromotionsPageContentConfig
import com.bralevo.middle.model.promotions.PromotionBannerInfo
import com.bralevo.middle.model.promotions.PromotionInfo
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.UrlType

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class PromotionsImpl(private val contentFilter: ContentFilter,
                     private val repository: Repository,
                     private val getUrls: GetUrls,
                     private val context: Context) : Promotions {

    /**
     * The values pushed into these subjects are never read; only the emission itself matters.
     */
    private val bannerUpdates = BehaviorSubject.create<Any>()
    private val pagePromotionUpdates = BehaviorSubject.create<Any>()

    /**
     * Seeding both subjects means each new subscriber receives a trigger at once and builds a list
     * without waiting for an update.
     */
    init {
        bannerUpdates.onNext(Any())
        pagePromotionUpdates.onNext(Any())
    }

    override fun getPagePromotions(): Observable<List<PagePromotionInfo>> {
        // Each trigger yields one whole list in promotion order. Promotions without a resolvable
        // cell style are dropped here, which is what lets toPagerPromotionInfo assert that the
        // style is present.
        return pagePromotionUpdates
                // flatten promotion items
                .flatMap { contentFilter.filter(repository.promotionsPageContentConfig.promotions) }
                // filter promotion items
                .map{ promotions -> promotions.filter { getContentStyle(it.id) != null }}
                // map promotion infos to promotion items
                .flatMapSingle { promotions -> Observable.fromIterable(promotions)
                        .map(this::fillPromotionImage)
                        .map(this::toPagerPromotionInfo)
                        .toList()
                }
                .toFlowable(BackpressureStrategy.BUFFER).toObservable()
    }

    override fun getPagePromotion(id: String): Observable<PagePromotionInfo> {
        // This is re-evaluated on every page update. An update whose list lacks the id emits
        // nothing rather than an error, so the stream stays open.
        return getPagePromotions().flatMap {promotions ->
            val pagePromotion = promotions.firstOrNull { it.promotionItem.id == id }
            if (pagePromotion != null) Observable.just(pagePromotion) else Observable.empty()
        }
    }

    /**
     * Precondition: the id must resolve through getContentStyle, or the !! throws.
     * getPagePromotions meets this by filtering first.
     */
    internal fun toPagerPromotionInfo(promotionItem: PromotionItem): PagePromotionInfo {
        val contentStyle = getContentStyle(promotionItem.id)!!
        val viewType = repository.promotionsPageContentConfig.viewType
        return PagePromotionInfo(promotionItem, contentStyle, viewType)
    }

    private fun promotionsStyle() = repository.commonStyles.getConfigStyle(
            "screen_promotions:promotions")

    override fun getBannerPromotions(styleId: String, promotionId: String): Observable<List<BannerInfo>> {
        // The style is looked up once, at call time. When it is missing, the caller gets one empty
        // list and never sees later banner updates.
        val bannerStyle = repository.styles?.get(styleId) ?: return Observable.just(listOf())

        // An unknown promotionId or a missing banner config becomes an empty list rather than an
        // error.
        return bannerUpdates
                .flatMap { contentFilter.filter(repository.promotionsBannerConfig?.get(promotionId)?.promotions ?: listOf()) }
                .flatMapSingle { promotions -> Observable.fromIterable(promotions)
                        .map(this::fillPromotionImage)
                        .map { promotion -> BannerInfo(promotion, bannerStyle) }
                        .toList()
                }
                .toFlowable(BackpressureStrategy.BUFFER).toObservable()
    }

    /**
     * Falls back to matching each key by its part after the first colon: with id "summer", key
     * "x:summer" matches. A key without a colon is compared whole, since indexOf gives -1 and
     * substring then starts at 0. The first match in key order wins, and the result is null when
     * nothing matches.
     */
    fun getContentStyle(id: String): Style? {
        val currentStyleInfo = promotionsStyle().getContentStyle("promotion_cell_styles:styles")?.getContentStyle(id)

        if (currentStyleInfo == null) {
            promotionsStyle().getContentStyle("promotion_cell_styles:styles")?.content?.keys?.forEach {
                val currentId = it.substring(it.indexOf(":") + 1)
                if (currentId == id) return promotionsStyle().getContentStyle("promotion_cell_styles:styles")
                        ?.getContentStyle(it)
            }
        }
        return currentStyleInfo
    }

    internal fun fillPromotionImage(promotionInfo: PromotionInfo): PromotionItem {
        val imageUrl = findPromotionImageUrl(promotionInfo)

        // Strings URLUtil accepts are used as they are. A relative name like "a.png" becomes
        // "base/a.png" when the cached folder URL is "base", and stays relative when none is
        // cached. A null image stays null.
        return if (URLUtil.isValidUrl(imageUrl)) {
            toPromotionItem(promotionInfo, imageUrl)
        } else {
            val imagesFolderUrl = getImagesFolderUrl()
            val imageAbsoluteUrl = imageUrl?.let { url -> imagesFolderUrl?.let { "$it/$url" } ?: url }

            toPromotionItem(promotionInfo, imageAbsoluteUrl)
        }
    }

    private fun toPromotionItem(promotionInfo: PromotionInfo, imageUrl: String?) = PromotionItem(
            id = promotionInfo.id,
            name = promotionInfo.name,
            description = promotionInfo.description,
            image = imageUrl,
            action = promotionInfo.action,
            actionData = promotionInfo.actionData,
            actionButtonText = promotionInfo.actionButtonText,
            moreInfoText = promotionInfo.moreInfoText
    )

    private fun findPromotionImageUrl(promotionInfo: PromotionInfo): String? {
        // In landscape the landscape image is preferred, falling back to the regular image when it
        // is null.
        return if (AndroidUtils.isLandscape(context)) {
            promotionInfo.imageLandscape ?: promotionInfo.image
        } else {
            promotionInfo.image
        }
    }

    /**
     * Reads only the cached value, so the result can be null.
     */
    private fun getImagesFolderUrl() = getUrls.getUrlFromCache(UrlType.PROMOTIONS_IMAGES.id())

    /**
     * Stores first and then signals, so the triggered re-read of promotionsBannerConfig sees the
     * new entry.
     */
    override fun updateBannerInfo(promotionBannerInfo: PromotionBannerInfo) {
        repository.promotionsBannerConfig.set(promotionBannerInfo)
        bannerUpdates.onNext(promotionBannerInfo)
    }

    /**
     * One trigger follows all the stores, so subscribers rebuild once per batch rather than once
     * per item.
     */
    override fun updateBannerInfos(promotionBannerInfos: List<PromotionBannerInfo>) {
        promotionBannerInfos.forEach { repository.promotionsBannerConfig?.set(it) }
        bannerUpdates.onNext(promotionBannerInfos)
    }

    /**
     * Same order as the banner updates: the page stream re-reads promotionsPageContentConfig after
     * this write.
     */
    override fun updatePagePromotions(pagePromotions: PromotionsPageContentConfig) {
        repository.setPromotionsPageContentConfig(pagePromotions)
        pagePromotionUpdates.onNext(pagePromotions)
    }
}
