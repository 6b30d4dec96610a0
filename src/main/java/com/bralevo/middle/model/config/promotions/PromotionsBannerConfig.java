/*
 * Holds promotion banners that Gson reads from "bannerContents" and serves lookups by id through a
 * lazily built HashMap. The map is transient, so serialization skips it, and it is built from the
 * list on the first get or set. set overwrites a list entry with a matching id and always records
 * the banner in the map.
 */
package com.bralevo.middle.model.config.promotions;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.model.promotions.PromotionBannerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionsBannerConfig {

    @SerializedName("bannerContents")
    private List<PromotionBannerInfo> banners;

    private transient Map<String, PromotionBannerInfo> bannersMap;

    /**
     * Returns null for an unknown id or when no banners were loaded.
     */
    public PromotionBannerInfo get(String id) {
        fillMap();

        return bannersMap.get(id);
    }

    public void set(PromotionBannerInfo promotionBannerInfo) {
        if (banners == null) {
            banners = new ArrayList<>();
        }

        // Linear search by id, where -1 means no list entry matched; if ids repeat, the first
        // match is the one replaced.
        int index = -1;
        for (int i = 0; i < banners.size(); ++i) {
            if (banners.get(i).getId().equals(promotionBannerInfo.getId())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            banners.set(index, promotionBannerInfo);
        }

        // The map is filled from the list before the put, so on a first call every existing banner
        // is still loaded.
        fillMap();
        bannersMap.put(promotionBannerInfo.getId(), promotionBannerInfo);
    }

    private void fillMap() {
        // The map is built once, so later changes made to banners other than through set do not
        // reach it. With duplicate ids, the map keeps the last banner in list order.
        if (bannersMap == null) {
            bannersMap = new HashMap<>();

            if (banners != null) {
                for (PromotionBannerInfo promotionBannerInfo : banners) {
                    bannersMap.put(promotionBannerInfo.getId(), promotionBannerInfo);
                }
            }
        }
    }
}
