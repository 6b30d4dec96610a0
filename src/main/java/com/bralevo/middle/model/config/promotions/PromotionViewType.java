package com.bralevo.middle.model.config.promotions;

/**
 * How the promotions page lays out its promotions. Constant names are the config values; the
 * parser gives null for a name that is not listed.
 */
public enum PromotionViewType {
}
