package com.bralevo.unified.view.bannerview;

/**
 * Banner layouts, one per promotions section style ("promotion_banners:promotion_1" to "_4").
 */
public enum BannerViewType {
    Promotion1,
    Promotion2,
    Promotion3,
    Promotion4;

    /**
     * The type for a promotions section style id; unknown ids give Promotion1.
     */
    public static BannerViewType fromStyleId(String styleId) {
        if (styleId != null) {
            if (styleId.endsWith("promotion_2")) {
                return Promotion2;
            } else if (styleId.endsWith("promotion_3")) {
                return Promotion3;
            } else if (styleId.endsWith("promotion_4")) {
                return Promotion4;
            }
        }
        return Promotion1;
    }
}
