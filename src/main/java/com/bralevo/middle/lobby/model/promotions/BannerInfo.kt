package com.bralevo.middle.lobby.model.promotions

import com.bralevo.middle.model.config.lobby.style.Style

/**
 * A promotion shown in a banner, with the style of the banner it is shown in.
 */
data class BannerInfo(val promotionItem: PromotionItem, val style: Style)
