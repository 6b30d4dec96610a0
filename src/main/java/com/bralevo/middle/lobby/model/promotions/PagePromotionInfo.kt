package com.bralevo.middle.lobby.model.promotions

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.model.config.promotions.PromotionViewType

/**
 * A promotion of the promotions page with its cell style and the view type of the page.
 */
data class PagePromotionInfo(val promotionItem: PromotionItem, val style: Style, val viewType: PromotionViewType?)
